package com.lanranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NMEATest {
    private static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,4,08,0.9,545.4,M,46.9,M,,*42";

    private final Context context = RuntimeEnvironment.getApplication();

    private NMEA nmea() {
        return new NMEA(context);
    }

    private void pref(String key, int value) {
        new AppUtils(context).GetAllprefs().edit().putInt(key, value).commit();
    }

    private static double number(HashMap<String, Object> map, String key) {
        return Double.valueOf((String) map.get(key));
    }

    @Test
    public void checkSum() {
        assertTrue(nmea().CheckSum(GGA));
        assertFalse(nmea().CheckSum(GGA.replace("*42", "*43")));
        assertFalse(nmea().CheckSum("$GPGGA,123519"));
        assertTrue(nmea().CheckSum("$A*41"));
        assertEquals("42", nmea().CheckSumStr(GGA));
        assertEquals("0A", nmea().CheckSumStr("$AK"));
        assertEquals("00", nmea().CheckSumStr(""));
    }

    @Test
    public void ggaPositionAltitudeAndAccuracy() {
        HashMap<String, Object> gga = nmea().GGA(GGA);
        assertEquals(48.1173, number(gga, "Lat"), 1e-9);
        assertEquals(11.516666, number(gga, "Lng"), 1e-6);
        assertEquals(592.3, number(gga, "Altitude"), 1e-9);
        assertEquals(0.9 * 2 * 0.01, number(gga, "Accuracy_GGA"), 1e-9);
        assertEquals("4", gga.get("Mode"));
        assertEquals("08", gga.get("SatliteNum"));

        HashMap<String, Object> south = nmea().GGA("$GPGGA,123519,4807.038,S,01131.000,W,1,08,1.0,545.4,M,,M,,*55");
        assertEquals(-48.1173, number(south, "Lat"), 1e-9);
        assertEquals(-11.516666, number(south, "Lng"), 1e-6);
        assertEquals(545.4, number(south, "Altitude"), 1e-9);
        assertEquals(1.0 * 2 * 5.3, number(south, "Accuracy_GGA"), 1e-9);

        assertNull(nmea().GGA(GGA.replace("*42", "*43")));
        pref("RtkSource", 2);
        assertEquals(0.9, number(nmea().GGA(GGA), "Accuracy_GGA"), 1e-9);
    }

    @Test
    @Config(instrumentedPackages = "com.lanranex")
    public void ggaTimeJustBeforeUtcMidnightStaysOnThePreviousDayInSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, Calendar.JULY, 1, 1, 0, 30).getTimeInMillis());
            HashMap<String, Object> gga = nmea().GGA("$GPGGA,235959,4807.038,N,01131.000,E,4,08,0.9,545.4,M,46.9,M,,*4E");
            assertEquals("" + new GregorianCalendar(2024, Calendar.JUNE, 30, 23, 59, 59).getTimeInMillis(), gga.get(NMEA.TIME_GGA));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rmcGstVtgZdaGsa() {
        HashMap<String, Object> rmc = nmea().RMC("$GPRMC,123519,A,4807.038,N,01131.000,E,10.0,84.4,230394,003.1,W*6F");
        assertEquals(10.0 * 1852 / 3600, number(rmc, "Speed"), 1e-9);
        assertEquals("84.4", rmc.get("Bearing"));

        HashMap<String, Object> gst = nmea().GST("$GPGST,123519,0.5,1.0,0.8,30.0,3.0,4.0,5.0*49");
        assertEquals(Math.sqrt(12.5), number(gst, "Accuracy"), 1e-9);
        assertEquals(5.0, number(gst, "Accuracy_V"), 1e-9);

        HashMap<String, Object> vtg = nmea().VTG("$GPVTG,,T,,M,0.0,N,36.0,K*7B");
        assertEquals("0", vtg.get("Bearing"));
        assertEquals(10.0, number(vtg, "Speed"), 1e-9);

        HashMap<String, Object> zda = nmea().ZDA("$GPZDA,201530.00,04,07,2002,00,00*60");
        assertEquals("" + new GregorianCalendar(2002, Calendar.JULY, 4, 20, 15, 30).getTimeInMillis(), zda.get("Time"));

        assertEquals("2.5", nmea().GSA("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39").get("Pdop"));
        assertEquals("7", nmea().GSA("$GPGSA,A,3,04,05,,09,12,,,24,,,,,,1.3,2.1*10").get("Pdop"));
        assertNull(nmea().GSA("$GPGSA,A,3,04,05,,09,12,,,24,,,,,,1.3,2.1*11"));
    }

    private File dayFile(String source) {
        String name = new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + ".txt";
        return new File(Environment.getExternalStorageDirectory(), "/bxzzbdh/GGA/" + source + "/" + name);
    }

    private void saveAll(String line) {
        nmea().SaveRTKGGA2Sd(line);
        nmea().SaveBDBLGGA2Sd(line);
        nmea().SaveXbWhGGA2Sd(line);
        nmea().SaveTsGnssGGA2Sd(line);
    }

    @Test
    public void ggaDayFileGetsOneLinePerCallForTheMatchingSourceOnly() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] sources = context.getResources().getStringArray(R.array.rtk_source);
        saveAll(GGA);
        for (String source : sources) {
            assertFalse(dayFile(source).exists());
        }

        new AppUtils(context).GetAllprefs().edit().putBoolean("RtkGGAOutput", true).commit();
        for (int src = 0; src < sources.length; src++) {
            pref("RtkSource", src);
            saveAll(GGA + "\r\n");
            saveAll(GGA);
        }
        for (String source : sources) {
            assertEquals(GGA + "\r\n" + GGA + "\r\n", new String(Files.readAllBytes(dayFile(source).toPath()), "UTF-8"));
        }
    }
}
