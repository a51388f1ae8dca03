/*
 * Holds the signed-in player's client-side state in one lazily created shared instance: account
 * and login data, gang membership and roles, resources, map position, notification preferences and
 * booster end dates. Most members are plain accessors. The real logic is in the booster checks,
 * which compare each end date with a server-aligned clock rebuilt from two timestamps set through
 * setTimeStampClendar and setTimeStampServer. It is also in the radius, points, money and position
 * helpers. Both timestamps default to 0, in which case that clock equals device time, so they
 * should be set before booster results are relied on.
 */
package com.dornezo;

import com.dornezo.helpers.DateHelper;
import com.dornezo.helpers.ProtectionHelpers;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.typesCD.ProgressionCd;
import com.facebook.CallbackManager;
import com.google.android.libraries.maps.model.LatLng;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The constructor is private, so getInstance is the only way to obtain a Player, and every caller
 * shares the object it returns until resetPlayer replaces it.
 */
public class Player {

    /**
     * Consecutive level ids from 1 to 6; getLevelVermine returns the first of them.
     */
    public static final int LEVEL_VERMINE = 1;
    public static final int LEVEL_TRAFIQUANT = 2;
    public static final int LEVEL_TUEUR = 3;
    public static final int LEVEL_POINTURE = 4;
    public static final int LEVEL_FRABRIQUANT = 5;
    public static final int LEVEL_BOSS = 6;
    /**
     * Both coordinate pairs hold identical degree values. Only the plain pair is read here, to
     * seed latPos and longPos in the constructor.
     */
    public static final double COORDLAT_DEFAULT_1E6 = 45.780394;
    public static final double COORDLONG_DEFAULT_1E6 = 4.851705;
    public static final double COORDLAT_DEFAULT = 45.780394;
    public static final double COORDLONG_DEFAULT = 4.851705;
    /**
     * Created on the first getInstance call and replaced wholesale by resetPlayer; there is no
     * locking around either step.
     */
    private static Player instance;
    /**
     * Read only through getModeDev, which also requires isADev, so this flag alone does not enable
     * anything.
     */
    private boolean modeDev;
    /**
     * Both this and loginType start at 1 in the constructor; their other values are set from
     * outside this class.
     */
    private int isAccountSyncWithSocialLogin;
    private int loginType;
    private boolean isSetHomezone;
    private boolean isSetHomezonePopup;
    private boolean isMember;
    private boolean isEmailConfirmed;
    private String email;
    private String newEmail;
    private String dateBankerAssigned;
    private boolean isBankerAssigned;
    private boolean isRecruit;
    private boolean ispolicebadgeenabled;
    private String apkSignature;
    /**
     * A null date means no booster of that kind. A non-null date counts as active only while it
     * lies strictly after getDateServerCompute.
     */
    private Date dateEndBoosterRally;
    private Date dateEndBoosterAttack;
    private Date dateEndBoosterIncome;
    private Date dateEndBoosterRadius;
    private int nbMen;
    private int maxMen;
    private int ingots;
    private int maxCash;
    private int idUser;
    private String gangTag;
    private String gangName;
    private String userName;
    private String firstname;
    private String lastname;
    /**
     * May be null; getPoints then reports 0, and setPoints creates a placeholder object before
     * storing points.
     */
    private ProgressionCd progression;
    private String password;
    /**
     * Base radius, 2000 by default. getRadius adds boostRadius to it only while the radius booster
     * is active.
     */
    private int radius;
    private int radiusWithoutBoost;
    /**
     * Read by getLatLng, which divides its E6 integer coordinates by 1e6 to get degrees. It stays
     * null until setPlayerPosition is called.
     */
    private GeoPointV2 playerPosition;
    private int income;
    private int level;
    /**
     * Kept as a double so fractional amounts survive setMoneyDouble; getMoney exposes only the
     * truncated int.
     */
    private double money;
    private int gangLevel;
    private int gangId;
    private String boardercolor;
    private int gangIcon;
    private String color;
    private int reports;
    private Boolean isLeader;
    private Boolean isLeaderTrahison;
    private Boolean isAdjoint;
    private Boolean isBanker;
    private Boolean isLocationHidden;
    private String description;
    private String gangDescription;
    private int positionFiltre;
    private Boolean canBuildQG;
    private Boolean canBuildCasino;
    private Boolean canBuildMansion;
    private Boolean canbuildbank;
    /**
     * Null until setFb is called. resetPlayer drops it along with every other field, because the
     * new instance starts from the constructor defaults.
     */
    private CallbackManager fb;
    /**
     * Independent of playerPosition: getLatLng never reads these two, and they start at the
     * default coordinates rather than null.
     */
    private double latPos;
    private double longPos;

    /**
     * All three start at -1. isSetHomezone is stored separately and is not derived from these
     * values.
     */
    private int homezoneSquare;
    private int homezoneLat;
    private int homezoneLong;
    private String playerGender;
    /**
     * These notification flags are public and also have accessors; both paths read and write the
     * same field. The distance strings start as null, since the constructor does not set them.
     */
    public boolean onNotifSquareLost;
    public String onNotifSquareLostDistance;
    public boolean onNotifHqLost;
    public String onNotifHqLostDistance;
    public boolean onNotifCasinoLost;
    public boolean onNotifMansionLost;
    public boolean onNotifBankLost;
    public boolean onNotifSquareWin;
    public String onNotifSquareWinDistance;
    public boolean onNotifHqWin;
    public String onNotifHqWinDistance;
    public boolean onNotifCasinoWin;
    public boolean onNotifMansionWin;
    public boolean onNotifBankWin;
    public boolean onNotifCasinoUnderAttack;
    public boolean onNotifMansionUnderAttack;
    public boolean onNotifBankUnderAttack;
    /**
     * Added on top of radius, 1000 by default; getRadius adds it only while the radius booster is
     * active, while getActualRadius always adds it.
     */
    private int boostRadius;

    private String freeIcon;
    private Boolean notifNewMessagePrive;
    private Boolean notifNewMessageGang;
    private Boolean notifCashMax;
    private Boolean notifGangNewMember;
    private Boolean notifGangMemberQuit;
    private Boolean notifNews;
    private Boolean notifGangInvit;
    /**
     * Device epoch seconds captured when timeStampServer was received. getDateServerCompute
     * subtracts it from the current device time to measure elapsed seconds, then adds those to the
     * server value.
     */
    private long timeStampClendar;
    private long timeStampServer;

    private int countchangeusername;

    private int leveldebug;

    /**
     * Stored in milliseconds from System.currentTimeMillis, unlike the two second-based timestamps
     * above, and taken from device time rather than the server-aligned clock.
     */
    private long timeStampLastRally;

    private String rank;

    /**
     * Sets every default in one place. resetPlayer relies on this, since it gets a clean state by
     * building a new instance rather than clearing fields.
     */
    private Player() {
        nbMen = 0;
        maxMen = 100;
        maxCash = 10000;
        idUser = 0;
        gangTag = "";
        gangName = "";
        userName = "";
        firstname = "inconnu";
        lastname = "inconnu";
        progression = null;
        password = "";
        radius = 2000;
        income = 0;
        level = 0;
        money = 0;
        gangLevel = -1;
        boardercolor = "";
        gangIcon = 1;
        color = "";
        gangId = 0;
        reports = 0;
        isLeader = false;
        isLeaderTrahison = false;
        isAdjoint = false;
        isBanker = false;
        isLocationHidden = false;
        description = null;
        gangDescription = null;
        positionFiltre = 1;
        ingots = 0;
        canBuildQG = false;
        canBuildCasino = true;
        canBuildMansion = true;
        canbuildbank = true;
        fb = null;
        latPos = COORDLAT_DEFAULT;
        longPos = COORDLONG_DEFAULT;
        playerGender = "1";
        homezoneSquare = -1;
        homezoneLat = -1;
        homezoneLong = -1;
        boostRadius = 1000;
        freeIcon = null;
        notifNewMessagePrive = false;
        notifNewMessageGang = false;
        notifCashMax = false;
        notifGangNewMember = false;
        notifGangMemberQuit = false;
        notifNews = false;
        notifGangInvit = false;
        apkSignature = "";
        dateEndBoosterRally = null;
        dateEndBoosterAttack = null;
        dateEndBoosterIncome = null;
        dateEndBoosterRadius = null;
        isSetHomezone = false;
        isSetHomezonePopup = false;
        isMember = false;
        isRecruit = false;
        isBankerAssigned = false;
        ispolicebadgeenabled = false;
        isAccountSyncWithSocialLogin = 1;
        loginType = 1;
        timeStampClendar = 0;
        timeStampServer = 0;
        leveldebug = 0;
        timeStampLastRally = 0;
        rank = "";
        countchangeusername = 0;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getIsAccountSyncWithSocialLogin() {
        return isAccountSyncWithSocialLogin;
    }

    public void setIsAccountSyncWithSocialLogin(int isAccountSyncWithSocialLogin) {
        this.isAccountSyncWithSocialLogin = isAccountSyncWithSocialLogin;
    }

    public boolean isSetHomezone() {
        return isSetHomezone;
    }

    public void setHomezone(boolean setHomezone) {
        isSetHomezone = setHomezone;
    }

    public boolean isSetHomezonePopup() {
        return isSetHomezonePopup;
    }

    public void setHomezonePopup(boolean setHomezonePopup) {
        isSetHomezonePopup = setHomezonePopup;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public String getPlayerGender() {
        return playerGender;
    }

    public void setPlayerGender(String playerGender) {
        this.playerGender = playerGender;
    }

    public int getHomezoneSquare() {
        return homezoneSquare;
    }

    public void setHomezoneSquare(int homezoneSquare) {
        this.homezoneSquare = homezoneSquare;
    }

    public int getHomezoneLat() {
        return homezoneLat;
    }

    public void setHomezoneLat(int homezoneLat) {
        this.homezoneLat = homezoneLat;
    }

    public int getHomezoneLong() {
        return homezoneLong;
    }

    public void setHomezoneLong(int homezoneLong) {
        this.homezoneLong = homezoneLong;
    }

    public boolean isOnNotifCasinoUnderAttack() {
        return onNotifCasinoUnderAttack;
    }

    public void setOnNotifCasinoUnderAttack(boolean onNotifCasinoUnderAttack) {
        this.onNotifCasinoUnderAttack = onNotifCasinoUnderAttack;
    }

    public boolean isOnNotifMansionUnderAttack() {
        return onNotifMansionUnderAttack;
    }

    public void setOnNotifMansionUnderAttack(boolean onNotifMansionUnderAttack) {
        this.onNotifMansionUnderAttack = onNotifMansionUnderAttack;
    }

    public boolean isOnNotifBankUnderAttack() {
        return onNotifBankUnderAttack;
    }

    public void setOnNotifBankUnderAttack(boolean onNotifBankUnderAttack) {
        this.onNotifBankUnderAttack = onNotifBankUnderAttack;
    }

    public boolean isOnNotifSquareLost() {
        return onNotifSquareLost;
    }

    public void setOnNotifSquareLost(boolean onNotifSquareLost) {
        this.onNotifSquareLost = onNotifSquareLost;
    }

    public String getOnNotifSquareLostDistance() {
        return onNotifSquareLostDistance;
    }

    public void setOnNotifSquareLostDistance(String onNotifSquareLostDistance) {
        this.onNotifSquareLostDistance = onNotifSquareLostDistance;
    }

    public boolean isOnNotifHqLost() {
        return onNotifHqLost;
    }

    public void setOnNotifHqLost(boolean onNotifHqLost) {
        this.onNotifHqLost = onNotifHqLost;
    }

    public String getOnNotifHqLostDistance() {
        return onNotifHqLostDistance;
    }

    public void setOnNotifHqLostDistance(String onNotifHqLostDistance) {
        this.onNotifHqLostDistance = onNotifHqLostDistance;
    }

    public boolean isOnNotifCasinoLost() {
        return onNotifCasinoLost;
    }

    public void setOnNotifCasinoLost(boolean onNotifCasinoLost) {
        this.onNotifCasinoLost = onNotifCasinoLost;
    }

    public boolean isOnNotifMansionLost() {
        return onNotifMansionLost;
    }

    public void setOnNotifMansionLost(boolean onNotifMansionLost) {
        this.onNotifMansionLost = onNotifMansionLost;
    }

    public boolean isOnNotifBankLost() {
        return onNotifBankLost;
    }

    public void setOnNotifBankLost(boolean onNotifBankLost) {
        this.onNotifBankLost = onNotifBankLost;
    }

    public boolean isOnNotifSquareWin() {
        return onNotifSquareWin;
    }

    public void setOnNotifSquareWin(boolean onNotifSquareWin) {
        this.onNotifSquareWin = onNotifSquareWin;
    }

    public String getOnNotifSquareWinDistance() {
        return onNotifSquareWinDistance;
    }

    public void setOnNotifSquareWinDistance(String onNotifSquareWinDistance) {
        this.onNotifSquareWinDistance = onNotifSquareWinDistance;
    }

    public boolean isOnNotifHqWin() {
        return onNotifHqWin;
    }

    public void setOnNotifHqWin(boolean onNotifHqWin) {
        this.onNotifHqWin = onNotifHqWin;
    }

    public String getOnNotifHqWinDistance() {
        return onNotifHqWinDistance;
    }

    public void setOnNotifHqWinDistance(String onNotifHqWinDistance) {
        this.onNotifHqWinDistance = onNotifHqWinDistance;
    }

    public boolean isOnNotifCasinoWin() {
        return onNotifCasinoWin;
    }

    public void setOnNotifCasinoWin(boolean onNotifCasinoWin) {
        this.onNotifCasinoWin = onNotifCasinoWin;
    }

    public boolean isOnNotifMansionWin() {
        return onNotifMansionWin;
    }

    public void setOnNotifMansionWin(boolean onNotifMansionWin) {
        this.onNotifMansionWin = onNotifMansionWin;
    }

    public boolean isOnNotifBankWin() {
        return onNotifBankWin;
    }

    public void setOnNotifBankWin(boolean onNotifBankWin) {
        this.onNotifBankWin = onNotifBankWin;
    }

    public String getRank() { return rank; }

    public void setRank(String rank) { }

    public boolean isEmailConfirmed() {
        return isEmailConfirmed;
    }

    public void setEmailConfirmed(boolean emailConfirmed) {
        isEmailConfirmed = emailConfirmed;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNewEmail() {
        return newEmail;
    }

    public boolean isIspolicebadgeenabled() {
        return ispolicebadgeenabled;
    }

    public void setIspolicebadgeenabled(boolean ispolicebadgeenabled) {
        this.ispolicebadgeenabled = ispolicebadgeenabled;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    public String getDateBankerAssigned() {
        return dateBankerAssigned;
    }

    public void setDateBankerAssigned(String dateBankerAssigned) {
        this.dateBankerAssigned = dateBankerAssigned;
    }

    public boolean isBankerAssigned() {
        return isBankerAssigned;
    }

    public void setBankerAssigned(boolean isBankerAssigned) {
        this.isBankerAssigned = isBankerAssigned;
    }

    public Boolean getNotifNewMessagePrive() {
        return notifNewMessagePrive;
    }

    public void setNotifNewMessagePrive(Boolean notifNewMessagePrive) {
        this.notifNewMessagePrive = notifNewMessagePrive;
    }

    public Boolean getNotifNewMessageGang() {
        return notifNewMessageGang;
    }

    public void setNotifNewMessageGang(Boolean notifNewMessageGang) {
        this.notifNewMessageGang = notifNewMessageGang;
    }

    public Boolean getNotifCashMax() {
        return notifCashMax;
    }

    public void setNotifCashMax(Boolean notifCashMax) {
        this.notifCashMax = notifCashMax;
    }

    public Boolean getNotifGangNewMember() {
        return notifGangNewMember;
    }

    public void setNotifGangNewMember(Boolean notifGangNewMember) {
        this.notifGangNewMember = notifGangNewMember;
    }

    public Boolean getNotifGangMemberQuit() {
        return notifGangMemberQuit;
    }

    public void setNotifGangMemberQuit(Boolean notifGangMemberQuit) {
        this.notifGangMemberQuit = notifGangMemberQuit;
    }

    public Boolean getNotifNews() {
        return notifNews;
    }

    public void setNotifNews(Boolean notifNews) {
        this.notifNews = notifNews;
    }

    /**
     * Returns null when no position has been set, so callers must check the result. For example, a
     * latitude of 45780394 E6 becomes 45.780394 degrees.
     */
    public LatLng getLatLng() {
        if (playerPosition != null)
            return new LatLng(playerPosition.getLatitudeE6() / 1e6, playerPosition.getLongitudeE6() / 1e6);
        else
            return null;
    }

    public Boolean getNotifGangInvit() {
        return notifGangInvit;
    }

    public void setNotifGangInvit(Boolean notifGangInvit) {
        this.notifGangInvit = notifGangInvit;
    }

    /**
     * Lazily creates the shared instance on first use and returns the same object on each later
     * call until resetPlayer runs.
     */
    public static Player getInstance() {
        if (instance == null)
            instance = new Player();
        return instance;
    }

    /**
     * Replaces the static instance but leaves the object it is called on untouched. Any reference
     * kept from an earlier getInstance call keeps the old values, so callers must fetch again.
     */
    public void resetPlayer() {
        instance = new Player();
    }

    public CallbackManager getFb() {
        return fb;
    }

    public void setFb(CallbackManager fb) {
        this.fb = fb;
    }

    public int getNbMen() {
        return nbMen;
    }

    public void setNbMen(int nbMen) {
        this.nbMen = nbMen;
    }

    public ProgressionCd getProgression() {
        return progression;
    }

    public void setProgression(ProgressionCd mprogression) {
        this.progression = mprogression;
    }

    /**
     * Returns 0 when no progression is loaded; otherwise it delegates to the stored ProgressionCd.
     */
    public int getPoints() {
        if (progression != null) {
            return progression.getpowerpoints();
        } else {
            return 0;
        }
    }

    /**
     * If no progression exists yet, it builds one with -1 in every numeric slot and null for the
     * last argument, then stores the points. Afterwards getPoints returns the given value, while
     * the other progression values stay at -1.
     */
    public void setPoints(int mpoints) {
        if (progression == null) {
            progression = new ProgressionCd(-1, -1, -1, -1, -1, null);
        }
        progression.setpowerpoints(mpoints);
    }

    public int getGangId() {
        return gangId;
    }

    public void setGangId(int gangId) {
        this.gangId = gangId;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getGangTag() {
        return gangTag;
    }

    public void setGangTag(String gangTag) {
        this.gangTag = gangTag;
    }

    /**
     * The int cast truncates toward zero: 12.9 gives 12 and -3.7 gives -3. Under Java's narrowing
     * rules, amounts beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
     */
    public int getMoney() {
        return (int)money;
    }

    public double getMoneyDouble() {
        return money;
    }

    /**
     * Widening an int into the double field drops any fraction stored earlier by setMoneyDouble.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public void setMoneyDouble(double money) {
        this.money = money;
    }

    public GeoPointV2 getPlayerPosition() {
        return playerPosition;
    }

    public void setPlayerPosition(GeoPointV2 playerPosition) {
        this.playerPosition = playerPosition;
    }

    public String getGangName() {
        return gangName;
    }

    public void setGangName(String gangName) {
        this.gangName = gangName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Effective radius. With the defaults of 2000 and 1000 it returns 3000 while the radius
     * booster end date is still ahead of server time, and 2000 otherwise.
     */
    public int getRadius() {
        if (getIsBoosterRadiusValid())
            return radius + boostRadius;
        else
            return radius;
    }

    /**
     * Always adds boostRadius, whatever the booster's state; with the defaults it returns 3000
     * even when no booster is active.
     */
    public int getActualRadius() {
        return radius + boostRadius;
    }

    /**
     * The comparison is strict, so an end date equal to the computed server time already counts as
     * expired. A null end date always gives false.
     */
    private boolean isBoosterValid(Date _dateBooster) {
        return _dateBooster != null && getDateServerCompute() != null && _dateBooster.compareTo(getDateServerCompute()) > 0;
    }

    public boolean getIsBoosterRallyValid() {
        return isBoosterValid(dateEndBoosterRally);
    }

    public boolean getIsBoosterAttackValid() {
        return isBoosterValid(dateEndBoosterAttack);
    }

    public boolean getIsBoosterIncomeValid() {
        return isBoosterValid(dateEndBoosterIncome);
    }

    public boolean getIsBoosterRadiusValid() {
        return isBoosterValid(dateEndBoosterRadius);
    }

    /**
     * Short-circuits on the first active booster, checked in the order rally, attack, income,
     * radius.
     */
    public boolean OneBoosterIsValid() {
        return getIsBoosterRallyValid() || getIsBoosterAttackValid() || getIsBoosterIncomeValid() || getIsBoosterRadiusValid();
    }

    /**
     * Returns 0 when the rally booster is null or expired. Otherwise it passes the end date and a
     * fresh server-aligned time to DateHelper. The clock is read a second time for that call, so a
     * booster that expires between the two reads reaches the helper with an end slightly before
     * now.
     */
    public long getRemainingMinutesBoosterRally() {
        if (isBoosterValid(dateEndBoosterRally)) {
            return DateHelper.getDateDiffInMinutesNoNegative(dateEndBoosterRally, getDateServerCompute());
        }
        return 0;
    }
    /**
     * Same pattern as the rally variant, applied to the attack end date.
     */
    public long getRemainingMinutesBoosterAttack() {
        if (isBoosterValid(dateEndBoosterAttack)) {
            return DateHelper.getDateDiffInMinutesNoNegative(dateEndBoosterAttack, getDateServerCompute());
        }
        return 0;
    }
    /**
     * Same pattern as the rally variant, applied to the income end date.
     */
    public long getRemainingMinutesBoosterIncome() {
        if (isBoosterValid(dateEndBoosterIncome)) {
            return DateHelper.getDateDiffInMinutesNoNegative(dateEndBoosterIncome, getDateServerCompute());
        }
        return 0;
    }
    /**
     * Same pattern as the rally variant, applied to the radius end date.
     */
    public long getRemainingMinutesBoosterRadius() {
        if (isBoosterValid(dateEndBoosterRadius)) {
            return DateHelper.getDateDiffInMinutesNoNegative(dateEndBoosterRadius, getDateServerCompute());
        }
        return 0;
    }


    /**
     * Sets only the base value; boostRadius is added later by getRadius or getActualRadius.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * A separate stored value: setRadius does not update it, and neither radius getter reads it.
     */
    public int getRadiusWithoutBoost() {
        return radiusWithoutBoost;
    }

    public void setRadiusWithoutBoost(int radiusWithoutBoost) {
        this.radiusWithoutBoost = radiusWithoutBoost;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLatPos() {
        return latPos;
    }

    public void setLatPos(double latPos) {
        this.latPos = latPos;
    }

    public double getLongPos() {
        return longPos;
    }

    public void setLongPos(double longPos) {
        this.longPos = longPos;
    }

    public String getGangColor() {
        return color;
    }

    public void setGangColor(String color) {
        this.color = color;
    }

    public String getGangBordercolor() {
        return boardercolor;
    }

    public void setGangBordercolor(String bordercolor) {
        this.boardercolor = bordercolor;
    }

    public int getGangIcon() {
        return gangIcon;
    }

    public void setGangIcon(int gangIcon) {
        this.gangIcon = gangIcon;
    }

    public int getReports() {
        return reports;
    }

    public void setReports(int reports) {
        this.reports = reports;
    }

    public Boolean getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(Boolean isLeader) {
        this.isLeader = isLeader;
    }

    public int getGangLevel() {
        return gangLevel;
    }

    public void setGangLevel(int gangLevel) {
        this.gangLevel = gangLevel;
    }

    public Boolean getCanBuildQG() {
        return canBuildQG;
    }

    public void setCanBuildQG(Boolean canBuildQG) {
        this.canBuildQG = canBuildQG;
    }

    /**
     * Returns the same field as getDescription.
     */
    public String getdescription() {
        return description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String mdescription) {
        this.description = mdescription;
    }

    public Boolean getIsLeaderTrahison() {
        return isLeaderTrahison;
    }

    public void setIsLeaderTrahison(Boolean isLeaderTrahison) {
        this.isLeaderTrahison = isLeaderTrahison;
    }

    public Boolean getIsAdjoint() {
        return isAdjoint;
    }

    public void setIsAdjoint(Boolean isAdjoint) {
        this.isAdjoint = isAdjoint;
    }

    public boolean isRecruit() {
        return isRecruit;
    }

    public void setRecruit(boolean recruit) {
        isRecruit = recruit;
    }

    public Boolean getIsBanker() {
        return isBanker;
    }

    public void setIsBanker(Boolean isBanker) {
        this.isBanker = isBanker;
    }

    public Boolean getCanBuildMansion() {
        return canBuildMansion;
    }

    public void setCanBuildMansion(Boolean canBuildMansion) {
        this.canBuildMansion = canBuildMansion;
    }

    public Boolean getCanBuildCasino() {
        return canBuildCasino;
    }

    public void setCanBuildCasino(Boolean canBuildCasino) {
        this.canBuildCasino = canBuildCasino;
    }

    public Boolean getCanbuildbank() {
        return canbuildbank;
    }

    public void setCanbuildbank(Boolean canbuildbank) {
        this.canbuildbank = canbuildbank;
    }

    /**
     * Reads the field written by setGangDescription; it starts as null.
     */
    public String getGangDecsription() {
        return gangDescription;
    }

    public void setGangDescription(String description) {
        this.gangDescription = description;
    }

    /**
     * Backed by positionFiltre, which starts at 1.
     */
    public int getFiltre() {
        return positionFiltre;
    }

    public void setFiltre(int mfiltre) {
        this.positionFiltre = mfiltre;
    }

    public int getIngots() {
        return ingots;
    }

    public void setIngots(int ingots) {
        this.ingots = ingots;
    }

    public Boolean getIsLocationHidden() {
        return isLocationHidden;
    }

    public void setIsLocationHidden(Boolean isLocationHiddens) {
        this.isLocationHidden = isLocationHiddens;
    }

    public int getMaxMen() {
        return maxMen;
    }

    public void setMaxMen(int MaxMen) {
        this.maxMen = MaxMen;
    }

    public int getMaxCash() {
        return maxCash;
    }

    public void setMaxCash(int maxCash) {
        this.maxCash = maxCash;
    }

    /**
     * Static accessor that returns the LEVEL_VERMINE constant, 1.
     */
    public static int getLevelVermine() {
        return LEVEL_VERMINE;
    }

    /**
     * Computes the checksum through ProtectionHelpers when the field is null or the literal shown,
     * then caches it in apkSignature for later calls. If that call throws, the stack trace is
     * printed and whatever value the field already holds is returned.
     */
    public String getApkSignature() {
        try {if (apkSignature == null || apkSignature == "") {
            apkSignature = ProtectionHelpers.buildStringMD5ChkSum(DorneZoApplication.getAppContext()); }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkSignature;
    }


    public boolean getLastRallyOverflow() {
            // Par défaut, on le montre
            return true;
    }

    public Date getDateboosterattack() {
        return dateEndBoosterAttack;
    }

    public void setDateboosterattack(Date dateEndBoosterAttack) {
        this.dateEndBoosterAttack = dateEndBoosterAttack;
    }

    /**
     * The String overloads here and below parse a server date through DateHelper.ConvertFromServer
     * and store the result as is. If that yields null, the matching booster reads as inactive.
     */
    public void setDateboosterattack(String dateEndBoosterAttack) {
        this.dateEndBoosterAttack = DateHelper.ConvertFromServer(dateEndBoosterAttack);
    }

    public Date getDateboosterincome() {
        return dateEndBoosterIncome;
    }

    public void setDateboosterincome(Date dateEndBoosterIncome) {
        this.dateEndBoosterIncome = dateEndBoosterIncome;
    }

    public void setDateboosterincome(String dateEndBoosterIncome) {
        this.dateEndBoosterIncome = DateHelper.ConvertFromServer(dateEndBoosterIncome);
    }

    public Date getDateboosterradius() {
        return dateEndBoosterRadius;
    }

    public void setDateboosterradius(Date dateEndBoosterRadius) {
        this.dateEndBoosterRadius = dateEndBoosterRadius;
    }

    public void setDateboosterradius(String dateEndBoosterRadius) {
        this.dateEndBoosterRadius = DateHelper.ConvertFromServer(dateEndBoosterRadius);
    }

    public void setDateboosterrally(Date dateEndBoosterRally) {
        this.dateEndBoosterRally = dateEndBoosterRally;
    }

    public void setDateboosterrally(String dateEndBoosterRally) {
        this.dateEndBoosterRally = DateHelper.ConvertFromServer(dateEndBoosterRally);
    }

    public Date getDateboosterrally() {
        return dateEndBoosterRally;
    }

    /**
     * Rebuilds server time from device time. With device now at 500750 ms, timeStampClendar 400
     * and timeStampServer 430, integer division gives 500 s, and 500 - 400 + 430 = 530 s, returned
     * as a Date at 530000 ms. With both timestamps still 0, it equals device time in whole
     * seconds.
     */
    public Date getDateServerCompute() {
        //on arrondit à la seconde
        long newTimestamp = Calendar.getInstance().getTimeInMillis()/1000 - timeStampClendar + timeStampServer;
        Date dateVote =  new Date();
        dateVote.setTime(newTimestamp*1000);
        return dateVote;
    }


    /**
     * Takes epoch seconds, not milliseconds. It should be set together with setTimeStampServer
     * from the same sync, or the computed offset is skewed by the gap between them.
     */
    public void setTimeStampClendar(long timeStampClendar) {
        this.timeStampClendar = timeStampClendar;
    }

    /**
     * Server epoch seconds matching the device seconds passed to setTimeStampClendar.
     */
    public void setTimeStampServer(long timeStampServer) {
        this.timeStampServer = timeStampServer;
    }

    public int getLevelDebug() {
        return leveldebug;
    }
    public void setLevelDebug(int leveldebug) {
        this.leveldebug = leveldebug;
    }

    public long getTimeStampLastRally() {
        return timeStampLastRally;
    }
    /**
     * Takes no argument and always stamps the current device time in milliseconds.
     */
    public void setTimeStampLastRally() {
        timeStampLastRally = System.currentTimeMillis();
    }

    // Identifiants des comptes développeurs
    public boolean isADev() {
        // Arrays.asList boxes each id, and contains compares with equals, so the boxed idUser
        // matches by value. The default idUser of 0 is not in the list and returns false.
        return Arrays.asList(46, 47, 1362, 20470, 77460, 611410, 629914).contains(idUser);
    }
    public void setModeDev(boolean mode) { modeDev = mode; }
    /**
     * Returns the stored flag only while idUser is in the list. A flag set earlier reappears if
     * idUser later becomes a listed id, unless resetPlayer has run in between.
     */
    public boolean getModeDev() { if (isADev()) return modeDev; else return false; }

    /**
     * Starts as null in the constructor and is changed only through setFreeIcon.
     */
    public String getFreeIcon() { return freeIcon; }
    public void setFreeIcon(String freeIcon) { this.freeIcon = freeIcon; }

}
