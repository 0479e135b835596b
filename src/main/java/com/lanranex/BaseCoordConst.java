/*
 * Key names and defaults for base coordinate settings, kept as shared string constants so every
 * reader and writer of the stored values uses the same keys. BaseEn names a boolean switch that
 * defaults to false, and Base_Enable and Base_Disable name its two states. The coordinate keys
 * come in three groups with the suffixes 2, 1 and 0, each with B, L and H entries. Group 2 splits
 * B and L into D, M and S parts, group 1 into D and M, and group 0 has only D. The Save_ keys
 * follow the same three groups.
 */
package com.lanranex;

public class BaseCoordConst {
	public static final String BaseEn ="BaseEnable";
	public static final boolean BaseEn_Default =false;
	public static final boolean Base_Enable=true;
	public static final boolean Base_Disable=false;

	/**
	 * The three defaults share one value and are held as text, not as numbers.
	 */
	public static final String BaseCoord_L_Defualt ="-255";
	public static final String BaseCoord_B_Defualt ="-255";
	public static final String BaseCoord_H_Defualt ="-255";

	//默认坐标
	public static final String BaseCoord_B2D ="BaseCoordB2D";
	public static final String BaseCoord_B2M ="BaseCoordB2M";
	public static final String BaseCoord_B2S ="BaseCoordB2S";
	public static final String BaseCoord_L2D ="BaseCoordL2D";
	public static final String BaseCoord_L2M ="BaseCoordL2M";
	public static final String BaseCoord_L2S ="BaseCoordL2S";
	public static final String BaseCoord_H2 ="BaseCoordH2";


	public static final String BaseCoord_B1D ="BaseCoordB1D";
	public static final String BaseCoord_B1M ="BaseCoordB1M";
	public static final String BaseCoord_L1D ="BaseCoordL1D";
	public static final String BaseCoord_L1M ="BaseCoordL1M";
	public static final String BaseCoord_H1 ="BaseCoordH1";

	public static final String BaseCoord_B0D ="BaseCoordB0D";
	public static final String BaseCoord_L0D ="BaseCoordL0D";
	public static final String BaseCoord_H0 ="BaseCoordH0";

	public static final String Save_B2 ="Save_B2";
	public static final String Save_L2 ="Save_L2";
	public static final String Save_H2 ="Save_H2";

	public static final String Save_B1 ="Save_B1";
	public static final String Save_L1 ="Save_L1";
	public static final String Save_H1 ="Save_H1";

	public static final String Save_B0 ="Save_B0";
	public static final String Save_L0 ="Save_L0";
	public static final String Save_H0 ="Save_H0";

}
