/*
 * Defines int status and order codes as public static constants that other code refers to by name;
 * nothing here reads them. The hex values fall in groups: 0x01 to 0x05 for engine and input
 * errors, 0x0D to 0x1C for action orders and their repeats, 0x20 to 0x25 for pose, quality, bound
 * and detection problems, and 0x29 to 0x32 for blink and pout orders. Two are decimal:
 * NOT_APPROPRIATE is 38, the next value after EYE_MOVED (0x25), and WAIT_NEXT_ORDER is 100.
 */
package com.mirerio.antifake;

public class FaceEngineConstants_ { 	
    /** 初始化引擎失败*/
    public static final int INIT_FACEENGINE_FAIL = 0x01;
    /** 输入图片的格式错误*/
    public static final int ILLEGAL_IMAGE_SIZE = 0x02;
    /** 数据异常*/
    public static final int DATA_ERROR = 0x05; 
    /** 姿态不正*/
    public static final int POSTURE_CORRECT = 0x20;
    /**图像质量需改进*/
    public static final int LOW_QUALITY = 0x21;
    /**人脸离图像边缘太近*/
    public static final int FACE_OUT_OF_BOUND = 0x22;  
    /**动作错误*/
    public static final int WRONG_ACTION = 0x23;
    /** 未进行张嘴动作*/
    public static final int ORDER_OPEN_MOUTH = 0x0D;
    /** 未进行摇头动作*/
    public static final int ORDER_HEAD_SHAKE = 0x0E;
    /** 未向右摇头*/
    public static final int ORDER_HEAD_RIGHTSHAKE = 0x10;
    /** 未向左摇头*/
    public static final int ORDER_HEAD_LEFTSHAKE = 0x11;
    /** 未进行点头动作*/
    public static final int ORDER_HEAD_NODSHAKE = 0x12;
    /** 未进行偏航动作*/
    public static final int ORDER_HEAD_YAW = 0x13;
    /** 未进行点头和抬头动作*/
    public static final int ORDER_HEAD_UPDOWNNOD = 0x14;
    /** 人脸检测失败*/
    public static final int FACE_DETECT_FAIL = 0x24;
    /** 眼睛位置变化太大*/
    public static final int EYE_MOVED = 0x25;
    /** 未正确做出指定动作*/
    public static final int WAIT_NEXT_ORDER = 100;  
    /** 人脸偏向左来进行头部摇正*/
    public static final int ORDER_HEAD_FRONTSHAKE = 0x0F;
    /** 人脸不合适，倾角太大*/
    public static final int NOT_APPROPRIATE = 38;
    /** 人脸转到左偏导致其他动作中途停住*/
    public static final int ORDER_OPEN_AGAIN = 0x15;
    /**
     * The repeat codes run on from ORDER_OPEN_AGAIN (0x15) in steps of one, up to ORDER_NOD_AGAIN
     * (0x1C), so no two codes in the group share a value.
     */
    public static final int ORDER_SHAKE_AGAIN = 0x16;
    public static final int ORDER_FRONT_AGAIN = 0x17;
    public static final int ORDER_RIGHT_AGAIN = 0x18;
    public static final int ORDER_LEFT_AGAIN = 0x19;
    public static final int ORDER_DOWN_AGAIN = 0x1A;
    public static final int ORDER_YAW_AGAIN = 0x1B;
    public static final int ORDER_NOD_AGAIN = 0x1C;
    /**
     * Blink and pout take 0x29 and 0x2A, and each repeat code is 8 above its base: 0x29 + 8 = 0x31
     * and 0x2A + 8 = 0x32.
     */
    public static final int ORDER_BLINK = 0x29;
    public static final int ORDER_BLINK_AGAIN = 0x31;
    public static final int ORDER_POUT = 0x2A;
    public static final int ORDER_POUT_AGAIN = 0x32;
    /**
     * A count rather than a status code; nothing here ties the value 5 to the codes above.
     */
    public static final int ORDER_TYPE_NUM = 5;

}
