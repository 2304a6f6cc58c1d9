package com.mirerio.antifake;

/**
 * 
 * Detector of liveliness.
 */
public class Detector
{
	/**
	 * The Javadoc on each constant is the only stated meaning.
	 */
	public static enum DetectionType
	{
		/**
		 * open the mouth.
		 */
		MOUTH,
		/**
		 * turn left and right twice.
		 */
		HEAD_SHAKE,
		/**
		 * turn left and right once.
		 */
		HEAD_YAW,
		HEAD_NOD,
		/**
		 * face front.
		 */
		HEAD_FRONT,
		/**
		 * turn left twice.
		 */
		HEAD_LEFT_SHAKE,
		/**
		 * turn right twice.
		 */
		HEAD_RIGHT_SHAKE,
		/**
		 * OPEN_AGIAN and FRONT_AGANT are spelled as shown, and references must match exactly.
		 */
		HEAD_LEFT_YAW, HEAD_RIGHT_YAW, OPEN_AGIAN, SHAKE_AGAIN, NOD_AGAIN, FRONT_AGANT, YAW_AGAIN, WAIT_NEXT_ORDER
	}

	public static enum DetectionFailedType
	{
		/**
		 * other motion.
		 */
		ACTIONBLEND,
		/**
		 * quality is bad.
		 */
		LOWQUALITY,
		/**
		 * wrong angle.
		 */
		WRONGANGLE
	}
}
