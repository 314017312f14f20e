/*
 * Stand-in for com.openlapi.Coordinates of OpenLAPI (JSR-179 Coordinates): a point on the
 * WGS84 ellipsoid, with the string conversions and the geodesic distance / azimuth.
 */
package com.openlapi;

public class Coordinates {

    public static final int DD_MM_SS = 1;
    public static final int DD_MM = 2;

    /* WGS84 ellipsoid */
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double B = A * (1 - F);

    private double latitude;
    private double longitude;
    private float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        setLatitude(latitude);
        setLongitude(longitude);
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setLatitude(double latitude) {
        if (!(latitude >= -90 && latitude <= 90)) {
            throw new IllegalArgumentException("latitude out of range: " + latitude);
        }
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        if (!(longitude >= -180 && longitude < 180)) {
            throw new IllegalArgumentException("longitude out of range: " + longitude);
        }
        this.longitude = longitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /** Formats degrees as "DD:MM:SS.sss" (DD_MM_SS) or "DD:MM.mmmmm" (DD_MM). */
    public static String convert(double coordinate, int outputType) {
        if (!(coordinate >= -180 && coordinate < 180)) {
            throw new IllegalArgumentException("coordinate out of range: " + coordinate);
        }
        if (outputType != DD_MM_SS && outputType != DD_MM) {
            throw new IllegalArgumentException("unknown output type: " + outputType);
        }
        boolean negative = coordinate < 0;
        double abs = Math.abs(coordinate);
        StringBuilder sb = new StringBuilder();
        if (outputType == DD_MM_SS) {
            long thousandths = Math.round(abs * 3600000.0); // in 1/1000 s
            long deg = thousandths / 3600000;
            long min = thousandths / 60000 % 60;
            long ms = thousandths % 60000;
            sb.append(deg).append(':').append(two(min)).append(':').append(two(ms / 1000));
            appendFraction(sb, ms % 1000, 3);
        } else {
            long units = Math.round(abs * 6000000.0); // in 1/100000 min
            long deg = units / 6000000;
            long mu = units % 6000000;
            sb.append(deg).append(':').append(two(mu / 100000));
            appendFraction(sb, mu % 100000, 5);
        }
        if (negative && !sb.toString().matches("[0:.]*")) {
            sb.insert(0, '-');
        }
        return sb.toString();
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : Long.toString(v);
    }

    private static void appendFraction(StringBuilder sb, long fraction, int digits) {
        if (fraction == 0) {
            return;
        }
        String s = Long.toString(fraction);
        while (s.length() < digits) {
            s = "0" + s;
        }
        int end = s.length();
        while (s.charAt(end - 1) == '0') {
            end--;
        }
        sb.append('.').append(s, 0, end);
    }

    /** Parses "DD:MM:SS.sss" or "DD:MM.mmmmm" into degrees. */
    public static double convert(String coordinate) {
        if (coordinate == null) {
            throw new NullPointerException("coordinate is null");
        }
        java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("(-?)(0|[1-9][0-9]{0,2}):([0-5][0-9])(?:(\\.[0-9]{1,5})|:([0-5][0-9])(\\.[0-9]{1,3})?)?")
            .matcher(coordinate);
        if (!m.matches()) {
            throw new IllegalArgumentException("bad coordinate: " + coordinate);
        }
        int deg = Integer.parseInt(m.group(2));
        double minutes = Integer.parseInt(m.group(3));
        if (m.group(4) != null) {
            minutes += Double.parseDouble("0" + m.group(4));
        } else if (m.group(5) != null) {
            double seconds = Integer.parseInt(m.group(5));
            if (m.group(6) != null) {
                seconds += Double.parseDouble("0" + m.group(6));
            }
            minutes += seconds / 60;
        }
        boolean negative = m.group(1).length() > 0;
        if (deg > 180 || deg == 180 && (!negative || minutes != 0)) {
            throw new IllegalArgumentException("coordinate out of range: " + coordinate);
        }
        double value = deg + minutes / 60;
        return negative ? -value : value;
    }

    /** Geodesic distance in metres on WGS84 (altitude ignored). */
    public float distance(Coordinates to) {
        return (float) inverse(to)[0];
    }

    /** Initial azimuth in degrees [0,360) from true north towards the given point. */
    public float azimuthTo(Coordinates to) {
        if (to == null) {
            throw new NullPointerException("to is null");
        }
        if (latitude == 90) {
            return 180;
        }
        if (latitude == -90) {
            return 0;
        }
        if (to.latitude == latitude && to.longitude == longitude) {
            return 0;
        }
        float az = (float) Math.toDegrees(inverse(to)[1]);
        if (az < 0) {
            az += 360;
        }
        return az >= 360 ? 0 : az;
    }

    /** Vincenty's inverse formula: {distance, initial azimuth in radians}. */
    private double[] inverse(Coordinates to) {
        if (to == null) {
            throw new NullPointerException("to is null");
        }
        double l = Math.toRadians(to.longitude - longitude);
        double u1 = Math.atan((1 - F) * Math.tan(Math.toRadians(latitude)));
        double u2 = Math.atan((1 - F) * Math.tan(Math.toRadians(to.latitude)));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1);
        double sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double lambda = l, prev;
        double sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
        int iterations = 0;
        do {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            double t1 = cosU2 * sinLambda;
            double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(t1 * t1 + t2 * t2);
            if (sinSigma == 0) {
                return new double[] {0, 0};
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
            double c = F / 16 * cosSqAlpha * (4 + F * (4 - 3 * cosSqAlpha));
            prev = lambda;
            lambda = l + (1 - c) * F * sinAlpha
                * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - prev) > 1e-12 && ++iterations < 200);
        double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
        double bigA = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double bigB = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
            - bigB / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        double s = B * bigA * (sigma - deltaSigma);
        double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
        double alpha1 = Math.atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
        return new double[] {s, alpha1};
    }
}
