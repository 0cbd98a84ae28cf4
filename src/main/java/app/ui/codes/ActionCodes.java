/*
 * Int constants whose names spell their values. Every integer from -1 through 122 appears exactly
 * once, except 1, which appears twice as CODE_1 and CODE_1_B. The declaration order interleaves
 * several runs and carries no meaning. Each constant is a static final int set from a literal, so
 * Java copies its value into any code that uses it, and changing a value means recompiling every
 * user.
 */
package app.ui.codes;

public class ActionCodes {
	/**
	 * Starts the paired runs 24 to 49 and 76 to 101, in which each line pairs values 52 apart; for
	 * example CODE_24 sits beside CODE_76.
	 */
	public static final int CODE_24 = 24;
	public static final int CODE_76 = 76;
	public static final int CODE_25 = 25;
	public static final int CODE_77 = 77;
	public static final int CODE_26 = 26;
	public static final int CODE_78 = 78;
	public static final int CODE_27 = 27;
	public static final int CODE_79 = 79;
	public static final int CODE_28 = 28;
	public static final int CODE_80 = 80;
	public static final int CODE_29 = 29;
	public static final int CODE_81 = 81;
	public static final int CODE_30 = 30;
	public static final int CODE_82 = 82;
	public static final int CODE_31 = 31;
	public static final int CODE_83 = 83;
	public static final int CODE_32 = 32;
	public static final int CODE_84 = 84;
	public static final int CODE_33 = 33;
	public static final int CODE_85 = 85;
	public static final int CODE_34 = 34;
	public static final int CODE_86 = 86;
	public static final int CODE_35 = 35;
	public static final int CODE_87 = 87;
	public static final int CODE_36 = 36;
	public static final int CODE_88 = 88;
	public static final int CODE_37 = 37;
	public static final int CODE_89 = 89;
	public static final int CODE_38 = 38;
	public static final int CODE_90 = 90;
	public static final int CODE_39 = 39;
	public static final int CODE_91 = 91;
	public static final int CODE_40 = 40;
	public static final int CODE_92 = 92;
	public static final int CODE_41 = 41;
	public static final int CODE_93 = 93;
	public static final int CODE_42 = 42;
	public static final int CODE_94 = 94;
	public static final int CODE_43 = 43;
	public static final int CODE_95 = 95;
	public static final int CODE_44 = 44;
	public static final int CODE_96 = 96;
	public static final int CODE_45 = 45;
	public static final int CODE_97 = 97;
	public static final int CODE_46 = 46;
	public static final int CODE_98 = 98;
	public static final int CODE_47 = 47;
	public static final int CODE_99 = 99;
	public static final int CODE_48 = 48;
	public static final int CODE_100 = 100;
	public static final int CODE_49 = 49;
	public static final int CODE_101 = 101;
	/**
	 * The only negative value in the table, placed between the paired runs rather than before
	 * CODE_0.
	 */
	public static final int CODE_MINUS_1 = -1;
	/**
	 * Starts the paired runs 50 to 70 and 102 to 122, in which each line pairs values 52 apart.
	 */
	public static final int CODE_50 = 50;
	public static final int CODE_102 = 102;
	public static final int CODE_1 = 1;
	public static final int CODE_51 = 51;
	public static final int CODE_103 = 103;
	/**
	 * Zero is also the default of an unassigned int field, so a field holding CODE_0 cannot be
	 * told apart from one never set.
	 */
	public static final int CODE_0 = 0;
	public static final int CODE_52 = 52;
	public static final int CODE_104 = 104;
	/**
	 * Shares the value 1 with CODE_1, so comparisons cannot tell them apart, and a switch naming
	 * both as case labels does not compile.
	 */
	public static final int CODE_1_B = 1;
	public static final int CODE_53 = 53;
	public static final int CODE_105 = 105;
	public static final int CODE_2 = 2;
	public static final int CODE_54 = 54;
	public static final int CODE_106 = 106;
	public static final int CODE_3 = 3;
	public static final int CODE_55 = 55;
	public static final int CODE_107 = 107;
	public static final int CODE_4 = 4;
	public static final int CODE_56 = 56;
	public static final int CODE_108 = 108;
	public static final int CODE_5 = 5;
	public static final int CODE_57 = 57;
	public static final int CODE_109 = 109;
	public static final int CODE_6 = 6;
	public static final int CODE_58 = 58;
	public static final int CODE_110 = 110;
	public static final int CODE_7 = 7;
	public static final int CODE_59 = 59;
	public static final int CODE_111 = 111;
	public static final int CODE_8 = 8;
	public static final int CODE_60 = 60;
	public static final int CODE_112 = 112;
	public static final int CODE_9 = 9;
	public static final int CODE_61 = 61;
	public static final int CODE_113 = 113;
	public static final int CODE_10 = 10;
	public static final int CODE_62 = 62;
	public static final int CODE_114 = 114;
	public static final int CODE_11 = 11;
	public static final int CODE_63 = 63;
	public static final int CODE_115 = 115;
	public static final int CODE_12 = 12;
	public static final int CODE_64 = 64;
	public static final int CODE_116 = 116;
	public static final int CODE_13 = 13;
	public static final int CODE_65 = 65;
	public static final int CODE_117 = 117;
	public static final int CODE_14 = 14;
	public static final int CODE_66 = 66;
	public static final int CODE_118 = 118;
	public static final int CODE_15 = 15;
	public static final int CODE_67 = 67;
	public static final int CODE_119 = 119;
	public static final int CODE_16 = 16;
	public static final int CODE_68 = 68;
	public static final int CODE_120 = 120;
	public static final int CODE_17 = 17;
	public static final int CODE_69 = 69;
	public static final int CODE_121 = 121;
	public static final int CODE_18 = 18;
	public static final int CODE_70 = 70;
	/**
	 * Highest value in the table, so a lookup array covering -1 through 122 needs 124 slots, with
	 * index = code + 1.
	 */
	public static final int CODE_122 = 122;
	public static final int CODE_19 = 19;
	public static final int CODE_71 = 71;
	/**
	 * Here the pairing changes to runs 19 to 23 and 71 to 75, and those runs end the table.
	 */
	public static final int CODE_20 = 20;
	public static final int CODE_72 = 72;
	public static final int CODE_21 = 21;
	public static final int CODE_73 = 73;
	public static final int CODE_22 = 22;
	public static final int CODE_74 = 74;
	public static final int CODE_23 = 23;
	/**
	 * The last declared constant is not the largest, since CODE_122 is declared earlier.
	 */
	public static final int CODE_75 = 75;
}
