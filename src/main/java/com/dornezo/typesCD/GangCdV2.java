/*
 * Models one gang like GangCd, except that the area colors are kept as strings rather than ints,
 * plus a public static DefaultBorderColor text. The constructors copy four logo bitmaps from an
 * ImageBundle into transient fields. After Java deserialization the logos are null, while tag,
 * name, colors, points, levels, relation text and the ally and enemy id lists come back.
 * getDefaultCaponeGang builds a fallback gang from a string resource and the image bundle with id
 * 0 returned by Data.
 */
package com.dornezo.typesCD;

import android.content.Context;
import android.graphics.Bitmap;

import com.dornezo.Data;
import com.dornezo.model.ImageBundle;
import com.lanretro.dornezo.R;

import java.io.Serializable;
import java.util.ArrayList;

public class GangCdV2 implements Serializable {

    /**
     * Public and not final, so any code can reassign it. It carries a leading '#', unlike the bare
     * color strings that getDefaultCaponeGang passes.
     */
    public static String DefaultBorderColor = "#888888";

    private transient Bitmap logo = null;
    private transient Bitmap logoSize18 = null;
    private transient Bitmap logoSize17 = null;
    private transient Bitmap logoSize16 = null;

    private String description = "";
    /**
     * Each stays -1 until setMafiaPoints writes mafiapoints, level, pointsLastLevel and
     * pointsNextLevel together; setLevel touches only level.
     */
    private int mafiapoints = -1;
    private int level = -1;
    private int pointsLastLevel = -1;
    private int pointsNextLevel = -1;

    private String relationWithSelf = "";

    /**
     * Package-private, so classes in com.dornezo.typesCD can change these without the setters.
     * points defaults to 0.
     */
    int emblemNumber;
    int idAreaGang;
    String gangTag;
    String gangName;
    /**
     * Colors are stored exactly as given; the constructors neither check nor normalize their
     * format.
     */
    String areaBackgroundColor;
    String areaBorderColor;
    int points;

    ArrayList<Integer> alliesGangsIds;
    ArrayList<Integer> enemiesGangsIds;

    public GangCdV2(String areaBackgroundColor,
                    String areaBorderColor,
                    int idAreaGang,
                    String gangTag,
                    String gangName,
                    ImageBundle imgBundle,
                    int emblemNumber) {
        this.emblemNumber = emblemNumber;
        this.idAreaGang = idAreaGang;
        this.gangTag = gangTag;
        this.gangName = gangName;
        this.areaBackgroundColor = areaBackgroundColor;
        this.areaBorderColor = areaBorderColor;

        // Each gang gets fresh empty lists, and addAlly and addEnemy accept duplicates.
        alliesGangsIds = new ArrayList<Integer>();
        enemiesGangsIds = new ArrayList<Integer>();

        // Throws NullPointerException if imgBundle is null. Only the bundle's four bitmaps are
        // kept, not the bundle itself.
        logo = imgBundle.getLogo();
        logoSize18 = imgBundle.getLogoSize18();
        logoSize17 = imgBundle.getLogoSize17();
        logoSize16 = imgBundle.getLogoSize16();
    }

    public GangCdV2(String areaBackgroundColor,
                    String areaBorderColor,
                    int idAreaGang,
                    String gangTag,
                    String gangName,
                    ImageBundle imgBundle,
                    int emblemNumber,
                    String description) {
        this.emblemNumber = emblemNumber;
        this.idAreaGang = idAreaGang;
        this.gangTag = gangTag;
        this.gangName = gangName;
        this.areaBackgroundColor = areaBackgroundColor;
        this.areaBorderColor = areaBorderColor;
        this.description = description;

        alliesGangsIds = new ArrayList<Integer>();
        enemiesGangsIds = new ArrayList<Integer>();

        logo = imgBundle.getLogo();
        logoSize18 = imgBundle.getLogoSize18();
        logoSize17 = imgBundle.getLogoSize17();
        logoSize16 = imgBundle.getLogoSize16();
    }

    static public GangCdV2 getDefaultCaponeGang(Context context) {
        String caponeTag = context.getString(R.string.gang_de_al_capone);
        String caponeName = caponeTag;

        // #999999
        // #888888
        ImageBundle imgBundle = Data.getInstance().getImageBundleById(0);

        // The default gang uses area id 1, the literal tag "ALC", the resource text as its name
        // and emblem 0. Its colors are passed as bare hex digits with no '#'.
        GangCdV2 caponeGang = new GangCdV2("999999", "888888", 1, "ALC", caponeName, imgBundle, 0);
        caponeGang.setPoints(0);
        return caponeGang;
    }

    public void addAlly(int idAlly) {
        alliesGangsIds.add(idAlly);
    }

    /**
     * Integer.valueOf forces the remove(Object) overload, so the id is removed by value; passing
     * the plain int would pick remove(int) and treat it as an index. Only the first match is
     * removed, so an id added twice leaves one copy.
     */
    public void removeAlly(int idAlly) {
        if (alliesGangsIds.contains(idAlly)) {
            alliesGangsIds.remove(Integer.valueOf(idAlly));
        }
    }

    public void addEnemy(int idEnemy) {
        enemiesGangsIds.add(idEnemy);
    }

    public void removeEnemy(int idEnemy) {
        if (enemiesGangsIds.contains(idEnemy)) {
            enemiesGangsIds.remove(Integer.valueOf(idEnemy));
        }
    }

    /**
     * Returns the live list, so a caller that modifies it changes this gang's allies directly.
     */
    public ArrayList<Integer> getAlliesIds() {
        return alliesGangsIds;
    }

    public ArrayList<Integer> getEnemiesIds() {
        return enemiesGangsIds;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public Bitmap getLogoSize18() {
        return logoSize18;
    }

    public Bitmap getLogoSize17() {
        return logoSize17;
    }

    public Bitmap getLogoSize16() {
        return logoSize16;
    }

    public int getIdAreaGang() {
        return idAreaGang;
    }

    public String getGangTag() {
        return gangTag;
    }

    public String getGangName() {
        return gangName;
    }

    public String getAreaBackgroundColor() {
        return areaBackgroundColor;
    }

    public String getAreaBorderColor() {
        return areaBorderColor;
    }

    public int getEmblemNumber() {
        return emblemNumber;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMafiaPoints(int mafiaPoints, int level, int pointsLastLevel, int pointsNextLevel) {
        this.mafiapoints = mafiaPoints;
        this.level = level;
        this.pointsLastLevel = pointsLastLevel;
        this.pointsNextLevel = pointsNextLevel;
    }

    public int getMafiapoints() {
        return this.mafiapoints;
    }

    public int getLevel() {
        return this.level;
    }

    public int getPointsLastLevel() {
        return pointsLastLevel;
    }

    public int getPointsNextLevel() {
        return pointsNextLevel;
    }

    public String getRelationWithSelf() {
        return relationWithSelf;
    }

    public void setRelationWithSelf(String relationWithSelf) {
        this.relationWithSelf = relationWithSelf;
    }
}
