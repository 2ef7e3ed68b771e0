/*
 * Byte constants for a framed command protocol: the bytes that mark a frame's ends, a checksum
 * marker, two version numbers, and the command codes grouped in CmdCode.
 */
package cn.aldevia.admin.karassnsecurity.Const;

public final class CmdConstant {

    /**
     * The head and the tail use the same byte, 0x7E, so the value alone does not tell a frame's
     * start from its end.
     */
    public static final byte frameHead = 0x7E;
    public static final byte frameTail = 0x7E;
    public static final byte checksumMark = (byte) 0x9F;
    public static final byte versionTwo = 2;
    public static final byte versionOne = 1;

    public static final class CmdCode {

        public static final byte cmdOne = 1;
        public static final byte cmdThree = 3;
        /**
         * Codes above 127 are cast to byte and become negative, e.g. 131 becomes -125 and 140
         * becomes -116, so compare them against signed bytes.
         */
        public static final byte cmdMinus125 = (byte) 131;
        public static final byte cmdMinus124 = (byte) 132;

        public static final byte cmdFour = 4;
        public static final byte cmdSetParameters = (byte) 133;
        public static final byte cmdMinus122 = (byte) 134;

        public static final byte cmdSix = 6;
        public static final byte cmdSetRecords = (byte) 135;

        public static final byte cmdMinus120 = (byte) 136;

        public static final byte cmdEight = 8;
        public static final byte cmdMinus119 = (byte) 137;

        public static final byte cmdNine = 9;

        public static final byte cmdSixteen = 16;
        public static final byte cmdMinus116 = (byte) 140;

        public static final byte cmdTwelve = 12;
    }

}
