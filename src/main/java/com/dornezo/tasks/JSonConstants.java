/*
 * Holds the string keys that the network tasks use for request parameters and for reading server
 * JSON, plus the two HTTP method names passed to JSONParser.makeHttpRequest.
 */
package com.dornezo.tasks;

public class JSonConstants {
    public static final String traceDebug = new String(new char[]{'T', 'R', 'A', 'C', 'E', 'A', 'P', 'P'});
    public static final String username = new String(new char[]{'u', 's', 'e', 'r', 'n', 'a', 'm', 'e'});
    public static final String password = new String(new char[]{'p', 'a', 's', 's', 'w', 'o', 'r', 'd'});
    public static final String phoneId = new String(new char[]{'p', 'h', 'o', 'n', 'e', 'I', 'd'});
    public static final String osVersion = new String(new char[]{'o', 's', 'V', 'e', 'r', 's', 'i', 'o', 'n'});
    public static final String phoneModel = new String(new char[]{'p', 'h', 'o', 'n', 'e', 'M', 'o', 'd', 'e', 'l'});
    public static final String otherdeviceid = new String(new char[]{'o', 't', 'h', 'e', 'r', 'd', 'e', 'v', 'i', 'c', 'e', 'i', 'd'});
    /**
     * The field name and its value differ: the key sent is phoneUserId, and LoginAsyncTask pairs
     * it with its fifth parameter, the Google account.
     */
    public static final String googleAccount = new String(new char[]{'p', 'h', 'o', 'n', 'e', 'U', 's', 'e', 'r', 'I', 'd'});
    public static final String regId = new String(new char[]{'r', 'e', 'g', 'I', 'd'});
    /**
     * LoginAsyncTask reads cash, nbmen and radius from the player object as strings and parses
     * each with Integer.parseInt, so a non-numeric value fails the login with ExceptionFromApp.
     */
    public static final String cash = new String(new char[]{'c', 'a', 's', 'h'});
    public static final String nbmen = new String(new char[]{'n', 'b', 'm', 'e', 'n'});
    /**
     * The same radius value is stored twice at login: once as the radius and once as the radius
     * without boost.
     */
    public static final String radius = new String(new char[]{'r', 'a', 'd', 'i', 'u', 's'});

    public static final String lastVersion = new String(new char[]{'l', 'a', 's', 't', 'V', 'e', 'r', 's', 'i', 'o', 'n'});
    public static final String lastCompatibleVersion = new String(new char[]{'l', 'a', 's', 't', 'C', 'o', 'm', 'p', 'a', 't', 'i', 'b', 'l', 'e', 'V', 'e', 'r', 's', 'i', 'o', 'n'});
    public static final String separator = new String(new char[]{'\\', '@', '/'});
    public static final String dev = new String(new char[]{'d', 'e', 'v'});
    /**
     * LoginAsyncTask sends this key only when its simulator flag is exactly the string "true", and
     * in that case it skips the root check.
     */
    public static final String sim = new String(new char[]{'s', 'i', 'm'});
    public static final String facebookId= new String(new char[]{'f', 'a', 'c', 'e', 'b', 'o', 'o', 'k', 'I','d'});
    public static final String email= new String(new char[]{'e', 'm', 'a', 'i', 'l'});
    public static final String googleId= new String(new char[]{'g', 'o', 'o', 'g', 'l', 'e', 'I','d'});
    public static String godfatherName = new String(new char[]{'g', 'o','d', 'F', 'a', 't', 'h', 'e', 'r', 'N', 'a', 'm','e'});
    /**
     * Passed as the method argument to makeHttpRequest; the ward drop task uses POST, and the
     * login task uses GET.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static String socialType= new String(new char[]{'s', 'o', 'c', 'i', 'a', 'l', 'T', 'y','p', 'e'});
    public static  String socialId = new String(new char[]{'s', 'o', 'c', 'i', 'a', 'l', 'I', 'd'});

}
