/*
 * Maps an int type to a new FaceProduction_ on each call: 1 gives a VerifyHandler, 2 gives a
 * ComplexHandler, and any other value returns null, so callers must check the result.
 */
package com.mirerio.antifake;

/**
 * FaceProduction factory
 * 
 */
public class FaceProductionIndustory_ {
	/** face verify single face */
	public static final int FACE_WITHOUT_ANTIFAKE = 1;
	
	/** face verify complex face */
	public static final int FACE_COMPLEX_ANTIFAKE = 2;

	public FaceProductionIndustory_(){}
	
	public static FaceProduction_ createFaceProduction(int HANDLER_TYPE){
		
		FaceProduction_ handler = null;
		if(FACE_WITHOUT_ANTIFAKE == HANDLER_TYPE){
			handler = new VerifyHandler();
		}else if(FACE_COMPLEX_ANTIFAKE == HANDLER_TYPE){
			handler = new ComplexHandler();
		}
		return handler;
	}
}
