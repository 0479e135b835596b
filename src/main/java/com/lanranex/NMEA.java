/*
 * Turns NMEA sentences (GGA, RMC, GST, ZDA, VTG, GSA) into HashMaps keyed by the string constants
 * below, and appends raw GGA lines to a daily text file on external storage. Each parser first
 * checks the XOR checksum with CheckSum and returns null if it fails. Each parser then splits the
 * sentence on commas and converts fields to strings, in metres, metres per second, decimal degrees
 * or epoch milliseconds. The SharedPreferences loaded in the constructor are shared state: the
 * selected RTK source changes how GGA accuracy is computed, and it also selects which Save method
 * writes a file.
 */
package com.lanranex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Maps returned by the parsers hold every value, numbers included, as a String under one of these
 * keys, so callers must parse them back.
 */
public class NMEA {
    public static final String ACCURACY = "Accuracy";
    public static final String ACCURACY_E = "Accuracy_E";
    public static final String ACCURACY_GGA = "Accuracy_GGA";
    public static final String ACCURACY_H = "Accuracy_H";
    public static final String ACCURACY_N = "Accuracy_N";
    public static final String ACCURACY_V = "Accuracy_V";
    public static final String ALTITUDE = "Altitude";
    public static final String BEARING = "Bearing";
    public static final String BT_CLOSE = "BtClose";
    public static final String BT_NULL = "BtNull";
    public static final String CONNECTED = "Connected";
    public static final String CONNECTTING = "Connectting";
    public static final String CONN_FAILED = "ConnectionFailed";
    public static final String CONN_LOST = "ConnLost";
    public static final String GGA = "GGA";
    public static final String GSA = "GSA";
    public static final String GST = "GST";
    public static final String LAT = "Lat";
    public static final String LNG = "Lng";
    public static final String MODE = "Mode";
    public static final String MSG = "Msg";
    public static final String PDOP = "Pdop";
    public static final String RMC = "RMC";
    public static final String SATNUM = "SatliteNum";
    public static final String SPEED = "Speed";
    public static final String STATE = "State";
    public static final String TIME = "Time";
    public static final String TIME_GGA = "TimeGGA";
    public static final String UNCONNECTED = "UnConnected";
    public static final String VTG = "VTG";
    public static final String ZDA = "ZDA";
    Context mContext;
    /**
     * Read for the RTK source setting and the GGA output flag.
     */
    SharedPreferences Allprefs;
    SharedPreferences.Editor Alleditor;

    /**
     * Loads the app-wide preferences through AppUtils and opens an editor on them.
     */
    public NMEA(Context context) {
        mContext = context;
        Allprefs = new AppUtils(context).GetAllprefs();
        Alleditor = Allprefs.edit();
    }

    /**
     * Reads GGA fields by index: 1 time, 2 and 3 latitude and hemisphere, 4 and 5 longitude and
     * hemisphere, 6 fix quality, 7 satellite count, 8 HDOP, 9 altitude, 11 geoid separation. Any
     * exception returns null, so a no-fix sentence with an empty latitude or HDOP gives null
     * rather than a partial map.
     */
    public HashMap<String, Object> GGA(String sentence) {
        String time;
        String latitude;
        String altitude;
        try {
            if (!CheckSum(sentence)) {
                return null;
            }
            String[] fields = sentence.split(",");
            time = GetTimeStr(fields[1]);
            // Latitude uses two degree digits, so "3030.5000" becomes 30 + 30.5/60 = 30.508333.
            latitude = DMtoD(fields[2], 2);
            // A southern or western hemisphere is marked by prefixing "-" to the decimal string
            // rather than negating a number.
            if (fields[3].toUpperCase().equals("S")) {
                latitude = "-" + latitude;
            }
            String longitude = DMtoD(fields[4], 3);
            if (fields[5].toUpperCase().equals("W")) {
                longitude = "-" + longitude;
            }
            String mode = fields[6];
            String satelliteCount = fields[7];
            // The HDOP is scaled by the fix quality in Horizontal_Error; an empty HDOP field
            // throws here and the outer catch returns null.
            String accuracy = "" + Horizontal_Error(Double.valueOf(fields[8]), mode);
            // Altitude plus geoid separation when present, otherwise the altitude alone
            try {
                // An empty or missing field 11 throws and drops to the altitude alone, so 12.5 and
                // -3.2 give 9.3 but 12.5 alone gives 12.5. An empty field 9 also throws in the
                // fallback and the method returns null.
                altitude = "" + (Double.valueOf(fields[9]) + Double.valueOf(fields[11]));
            } catch (Exception e) {
                altitude = "" + Double.valueOf(fields[9]);
            }
            HashMap<String, Object> result = new HashMap<>();
            try {
                result.put(TIME_GGA, time);
                result.put(LAT, latitude);
                result.put(LNG, longitude);
                result.put(ALTITUDE, altitude);
                result.put(SATNUM, satelliteCount);
                result.put(ACCURACY_GGA, accuracy);
                result.put(MODE, mode);
                return result;
            } catch (Exception e) {
                return result;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses RMC field 7 (speed over ground) and field 8 (course). If checksum passes but parsing
     * fails, the map is still null, so null is returned.
     */
    public HashMap<String, Object> RMC(String sentence) {
        double speed;
        String bearing;
        HashMap<String, Object> hashMap = null;
        try {
            if (!CheckSum(sentence)) {
                return null;
            }
            String[] fields = sentence.split(",");
            // Knots to metres per second
            speed = (Double.parseDouble(fields[7]) * 1.852d * 1000.0d) / 3600.0d;
            bearing = fields[8];
            hashMap = new HashMap<>();
        } catch (Exception e) {
            return hashMap;
        }
        try {
            hashMap.put(SPEED, "" + speed);
            hashMap.put(BEARING, bearing);
        } catch (Exception e) {
        }
        return hashMap;
    }

    /**
     * GST fields 6, 7 and 8 are the standard deviations of the north, east and vertical errors in
     * metres.
     */
    public HashMap<String, Object> GST(String sentence) {
        try {
            if (!CheckSum(sentence)) {
                return null;
            }
            // Cutting at '*' first keeps the checksum off field 8, which would otherwise fail to
            // parse as a number.
            String[] fields = sentence.split("\\*")[0].split(",");
            double northError = Double.parseDouble(fields[6]);
            double eastError = Double.parseDouble(fields[7]);
            double verticalError = Double.parseDouble(fields[8]);
            // Horizontal error is the root mean square of north and east, so 0.03 and 0.04 give
            // sqrt((0.0009 + 0.0016) / 2) = 0.0354. It is stored under both ACCURACY and
            // ACCURACY_H.
            double horizontalError = Math.sqrt((Math.pow(northError, 2.0d) + Math.pow(eastError, 2.0d)) / 2.0d);
            HashMap<String, Object> hashMap = new HashMap<>();
            try {
                hashMap.put(ACCURACY, "" + horizontalError);
                hashMap.put(ACCURACY_V, "" + verticalError);
                hashMap.put(ACCURACY_H, "" + horizontalError);
                hashMap.put(ACCURACY_E, "" + eastError);
                hashMap.put(ACCURACY_N, "" + northError);
                return hashMap;
            } catch (Exception e) {
                return hashMap;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads time from field 1 and day, month and four-digit year from fields 2, 3 and 4.
     * Fractional seconds are dropped by taking six characters.
     */
    public HashMap<String, Object> ZDA(String sentence) {
        long timeInMillis;
        HashMap<String, Object> hashMap = null;
        try {
            if (!CheckSum(sentence)) {
                return null;
            }
            String[] fields = sentence.split(",");
            String timePart = fields[1].substring(0, 6);
            // Reordered to year, month, day so that, joined with hhmmss, it matches the
            // yyyyMMddHHmmss pattern.
            String datePart = fields[4] + fields[3] + fields[2];
            try {
                Calendar instance = Calendar.getInstance();
                // SimpleDateFormat parses the digits in the device's default time zone. A
                // ParseException returns null because the map is not yet created.
                instance.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(datePart + timePart));
                timeInMillis = instance.getTimeInMillis();
                hashMap = new HashMap<>();
            } catch (ParseException e) {
                e.printStackTrace();
                return hashMap;
            }
            try {
                hashMap.put(TIME, "" + timeInMillis);
                return hashMap;
            } catch (Exception e) {
                return hashMap;
            }
        } catch (Exception e) {
            return hashMap;
        }
    }

    /**
     * Uses VTG field 1 (course) and field 7 (speed in km/h). An empty course becomes "0". An empty
     * speed throws and returns null.
     */
    public HashMap<String, Object> VTG(String sentence) {
        String bearing;
        String speed;
        HashMap<String, Object> hashMap = null;
        try {
            if (!CheckSum(sentence)) {
                return null;
            }
            String[] fields = sentence.split(",");
            String course = fields[1];
            if (course.equals("")) {
                course = "0";
            }
            bearing = course;
            // Kilometres per hour to metres per second
            speed = "" + ((Double.parseDouble(fields[7]) * 1000.0d) / 3600.0d);
            hashMap = new HashMap<>();
        } catch (Exception e) {
            return hashMap;
        }
        try {
            hashMap.put(BEARING, bearing);
            hashMap.put(SPEED, speed);
        } catch (Exception e) {
        }
        return hashMap;
    }

    /**
     * Comma index 15 of a GSA sentence is the PDOP. An empty PDOP is reported as "7". A sentence
     * with fewer fields leaves the map null, and the put below then throws into its catch, so null
     * is returned.
     */
    public HashMap<String, Object> GSA(String sentence) {
        HashMap<String, Object> hashMap = null;
        String pdop = "";
        try {
            if (!CheckSum(sentence)) {
                return null;
            }
            pdop = sentence.split(",")[15];
            if (pdop.equals("")) {
                pdop = "7";
            }
            hashMap = new HashMap<>();
        } catch (Exception e) {
        }
        try {
            hashMap.put(PDOP, pdop);
        } catch (Exception e) {
        }
        return hashMap;
    }

    /**
     * XORs every character after the first (the '$') up to '*', then compares it as two uppercase
     * hex digits with the two characters after '*', ignoring case. For a body "AB", 0x41 ^ 0x42 =
     * 0x03 gives "03". A missing '*', a body that is too short or an empty body throws and returns
     * false.
     */
    public boolean CheckSum(String sentence) {
        try {
            String[] parts = sentence.split("\\*");
            String body = parts[0].substring(1);
            String expected = parts[1].substring(0, 2).toUpperCase();
            char[] charArray = body.toCharArray();
            char checksum = charArray[0];
            for (int i = 0; i < charArray.length - 1; i++) {
                checksum ^= charArray[i + 1];
            }
            String hexString = Integer.toHexString(checksum);
            // Integer.toHexString gives "3" for 3, so one digit is padded to keep a two-character
            // comparison.
            String actual = hexString.length() < 2 ? ("0" + hexString).toUpperCase() : hexString.toUpperCase();
            return actual.equals(expected);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Computes the same checksum as CheckSum but returns it as two uppercase hex digits. Without a
     * '*' the whole string after its first character is used. "00" comes back only when the body
     * is empty or the input is null.
     */
    public String CheckSumStr(String sentence) {
        try {
            String[] parts = sentence.split("\\*");
            char[] charArray = parts[0].substring(1).toCharArray();
            char checksum = charArray[0];
            for (int i = 0; i < charArray.length - 1; i++) {
                checksum ^= charArray[i + 1];
            }
            String hexString = Integer.toHexString(checksum);
            String result = hexString;
            if (hexString.length() < 2) {
                result = "0" + hexString;
            }
            return result.toUpperCase();
        } catch (Exception e) {
            return "00";
        }
    }

    /**
     * Converts degrees-and-minutes text to decimal degrees. degreeDigits is 2 for latitude and 3
     * for longitude, so "12030.6000" with 3 gives 120 + 30.6/60 = 120.51.
     */
    private String DMtoD(String value, int degreeDigits) {
        return "" + (Double.parseDouble(value.substring(0, degreeDigits)) + (Double.parseDouble(value.substring(degreeDigits)) / 60.0d));
    }

    // Combines the sentence's hhmmss with the current UTC date, adjusting for a day rollover
    private String GetTimeStr(String timeField) {
        // The zone's offset now, daylight saving included. Subtracting it from now gives a Date
        // whose local hour, minute and second fields read as the current UTC clock, so the
        // sentence's UTC hhmmss can be set straight into them.
        long currentTimeMillis = System.currentTimeMillis();
        int zoneOffset = TimeZone.getDefault().getOffset(currentTimeMillis);
        Date date = new Date(currentTimeMillis - zoneOffset);
        Date fixDate = new Date(currentTimeMillis - zoneOffset);
        // The deprecated Date setters work on default-zone fields, which the offset shift above
        // has aligned with the UTC clock.
        fixDate.setHours(Integer.parseInt(timeField.substring(0, 2)));
        fixDate.setMinutes(Integer.parseInt(timeField.substring(2, 4)));
        fixDate.setSeconds(Integer.parseInt(timeField.substring(4, 6)));
        // The result is the instant whose default-zone fields read as the current UTC date and the
        // sentence's hhmmss.
        long time = fixDate.getTime();
        int utcHour = date.getHours();
        int fixHour = Integer.parseInt(timeField.substring(0, 2));
        // A date taken from the clock near midnight can disagree with the sentence. At clock
        // 23:59:58 UTC with sentence 000001, fixDate lands nearly a day early, so one day
        // (86,400,000 ms) is added. The reverse case subtracts one day.
        if (utcHour == 23) {
            if (fixHour == 0) {
                time += 86400000;
            }
        } else if (utcHour == 0 && fixHour == 23) {
            time -= 86400000;
        }
        return "" + time;
    }

    // Estimated horizontal error from HDOP, scaled by the GGA fix quality
    private double Horizontal_Error(double hdop, String quality) {
        // For the XBWH source the HDOP field is passed through unchanged as the accuracy.
        if (Allprefs.getInt(RTKConst.RTK_SRC, RTKConst.RTK_NORMAL) == RTKConst.RTK_XBWH) {
            return hdop;
        }
        // GGA quality 1 is a standalone fix, 2 differential, 4 RTK fixed and 5 RTK float. HDOP 0.8
        // with quality 4 gives 0.8 * 2 * 0.01 = 0.016.
        if (quality.equals("1")) {
            return hdop * 2.0d * 5.3d;
        }
        if (quality.equals("2")) {
            return hdop * 2.0d * 1.6d;
        }
        if (quality.equals("4")) {
            return hdop * 2.0d * 0.01d;
        }
        if (quality.equals("5")) {
            return hdop * 2.0d * 0.05d;
        }
        // Quality 0, 3, 6 and any other value get a fixed 550.
        return 550.0d;
    }

    /**
     * Takes an RMC ddmmyy date and hhmmss time, assumes the 2000s by prefixing "20", and parses in
     * the default zone. A parse failure returns "0".
     */
    private String RMCTime(String dateField, String timeField) {
        String timePart = timeField.substring(0, 6);
        String datePart = "20" + dateField.substring(4, 6) + dateField.substring(2, 4) + dateField.substring(0, 2);
        long timeInMillis = 0;
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(datePart + timePart));
            timeInMillis = instance.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "" + timeInMillis;
    }

    /**
     * Writes only when the selected RTK source is NORMAL, into a folder named by entry 0 of the
     * rtk_source array. The three methods below use entries 1, 2 and 3 in the same way.
     */
    public void SaveRTKGGA2Sd(String str) {
        String[] stringArray = mContext.getResources().getStringArray(R.array.rtk_source);
        if (Allprefs.getInt(RTKConst.RTK_SRC, RTKConst.RTK_NORMAL) == RTKConst.RTK_NORMAL) {
            SaveGGAToSd(str, "/bxzzbdh/GGA/" + stringArray[0]);
        }
    }

    /**
     * Writes only when the selected source is BDBL.
     */
    public void SaveBDBLGGA2Sd(String str) {
        String[] stringArray = mContext.getResources().getStringArray(R.array.rtk_source);
        if (Allprefs.getInt(RTKConst.RTK_SRC, RTKConst.RTK_NORMAL) == RTKConst.RTK_BDBL) {
            SaveGGAToSd(str, "/bxzzbdh/GGA/" + stringArray[1]);
        }
    }

    /**
     * Writes only when the selected source is XBWH.
     */
    public void SaveXbWhGGA2Sd(String str) {
        String[] stringArray = mContext.getResources().getStringArray(R.array.rtk_source);
        if (Allprefs.getInt(RTKConst.RTK_SRC, RTKConst.RTK_NORMAL) == RTKConst.RTK_XBWH) {
            SaveGGAToSd(str, "/bxzzbdh/GGA/" + stringArray[2]);
        }
    }

    /**
     * Writes only when the selected source is TSGNSS.
     */
    public void SaveTsGnssGGA2Sd(String str) {
        String[] stringArray = mContext.getResources().getStringArray(R.array.rtk_source);
        if (Allprefs.getInt(RTKConst.RTK_SRC, RTKConst.RTK_NORMAL) == RTKConst.RTK_TSGNSS) {
            SaveGGAToSd(str, "/bxzzbdh/GGA/" + stringArray[3]);
        }
    }

    private void SaveGGAToSd(String str, String folder) {
        // GGA output is off unless the preference has been set to true.
        if (Allprefs.getBoolean(RTKConst.RTK_GGA_OUT, false)) {
            SaveToSd(str, folder);
        }
    }

    /**
     * Appends one CRLF-terminated line per call to a file named after the current local day.
     * Spaces and line breaks are stripped first so each sentence stays on one line.
     */
    private void SaveToSd(String str, String folder) {
        String line = str.replaceAll("\r", "").replaceAll("\n", "").replaceAll(" ", "") + "\r\n";
        String fileName = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())) + ".txt";
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // With storage not mounted, nothing is written and no error is reported.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(externalStorageDirectory + folder);
            // The directory is created only when today's file is missing; once the file exists,
            // its directory exists too.
            if (!new File(externalStorageDirectory + folder + "/" + fileName).exists()) {
                file.mkdirs();
            }
            BufferedWriter bufferedWriter = null;
            try {
                // Opened in append mode so repeated calls on the same day add lines. Write errors
                // are printed and swallowed, and the writer is closed in finally.
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(externalStorageDirectory + folder + "/" + fileName, true)));
                bufferedWriter.write(line);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
