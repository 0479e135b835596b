/*
 * Preference keys and default values for GIS point collection and solution settings. String
 * constants name stored settings, while the int and float constants give defaults or list the
 * allowed choices. The display modes run from 0 to 2, GISAcq_MODE_SINGLE is 0 and GISAcq_MODE_AVE
 * is 1, and the solution modes run from 0 to 3. Acquisition time defaults to 1, acquisition count
 * to 10, and GIS_HErr and GIS_VErr to 10.
 */
package com.lanranex;

public class GisConst {

	public static final String CURRENT_GIS_ID="CurrentGisId";
	/**
	 * Held as the string "0", so stored ids are compared as text.
	 */
	public static final String DEFAULT_GIS_ID="0";
    public static final String DEFAULT_GIS_PREFIX_VALUE =  "+";
	public static final String GIS_PREFIX = "Gis_Prefix";

	//----------------------------------base input data
	public static final String GIS_POLYGON = "GisPolygon";
	public static final String GIS_POLYGON_MARKERTMP = "GisPolygonMarkerTmp";
	public static final String GIS_POLYGON_LINETMP = "GisPolygonLineTmp";
	public static final String GIS_LINE = "GisLine";
	public static final String GIS_LINE_MARKERTMP = "GisLineMarkerTmp";
	public static final String GISShow_MODE = "GisAcqShowMode";
	/**
	 * Values stored under GISShow_MODE.
	 */
	public static final int GISShow_MODE_MARKER = 0;
	public static final int GISShow_MODE_MARKER_LINE = 1;
	public static final int GISShow_MODE_MARKER_POLYGON = 2;
	public static final String GIS_Solution_Mode = "GisSolutionMode";
	public static final String GISAcq_MODE = "Gis_Acq_Mode";
	public static final int GISAcq_MODE_SINGLE = 0;
	public static final int GISAcq_MODE_AVE = 1;
	
	public static final String GIS_AcqTime = "GisAcqTime";
    /**
     * A float, while the count default below is an int, so each setting must be read with the
     * matching type.
     */
    public static final float GIS_AcqTime_Defualt = 1;
			
	public static final String GIS_AcqCout = "GisAcqCout";
	public static final int GIS_AcqCout_Defualt = 10;
			
	public static final String GIS_HErr = "GisHErr";
	public static final float GIS_HErr_Defualt = 10;
			
	public static final String GIS_VErr = "GisVErr";
	public static final float GIS_VErr_Defualt = 10;

    //----------------------------------solution

	public static final String PositionType = "BasePositionType";
		
	/**
	 * Consecutive values from 0 to 3, so a stored mode can be checked against this range.
	 */
	public static final int Solution_Mode_Single=0;
	public static final int Solution_Mode_Diff=1;
	public static final int Solution_Mode_Float=2;
	public static final int Solution_Mode_Fixed=3;
}
