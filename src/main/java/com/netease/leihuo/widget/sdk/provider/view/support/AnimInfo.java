/*
 * Describes the first animation attached to a widget element, either a swing or a clock, built
 * from the element's JSON by getAnim. Each constructor fixes the animation kind, and getIdStr
 * turns the fields relevant to that kind into a string key. Unparsable or unknown animations give
 * null instead of an instance.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;

public class AnimInfo {

    /**
     * type of anim
     */
    public static final String SWING = "swing";
    public static final String CLOCK = "clock";

    /**
     * type of ui
     */
    public static final String TEXT = "text";
    /**
     * type of ui
     */
    public static final String IMAGE = "image";

    /**
     * Either SWING or CLOCK, fixed by the constructor used; getIdStr relies on it to pick which
     * fields go into the key.
     */
    private String anim;
    private String size;
    /**
     * type{'image','text'}
     */
    private String type;
    /**
     * swing param: angle
     */
    private int angle;
    /**
     * swing param: simulate the swing distance
     */
    private int distance;
    /**
     * anim run time
     */
    private int time;
    /**
     * clock param: clock hour direction
     */
    private String sOrN;
    /**
     * clock param: clock type
     */
    private Integer clockType;

    /**
     * animations.type=swing param
     */
    public AnimInfo(String type, String size, int angle, int distance, int time) {
        // Only the swing fields are set; sOrN and clockType stay null.
        this.anim = SWING;
        this.type = type;
        this.size = size;
        this.angle = angle;
        this.distance = distance;
        this.time = time;
    }

    /**
     * animations.type=clock param
     */
    public AnimInfo(String type, String sOrN, int time, Integer clockType) {
        // Only the clock fields are set; size stays null and angle and distance stay 0.
        this.anim = CLOCK;
        this.type = type;
        this.sOrN = sOrN;
        this.time = time;
        this.clockType = clockType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getsOrN() {
        return sOrN;
    }

    public void setsOrN(String sOrN) {
        this.sOrN = sOrN;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public String getAnim() {
        return anim;
    }

    public void setAnim(String anim) {
        this.anim = anim;
    }

    public Integer getClockType() {
        return clockType;
    }

    public void setClockType(Integer clockType) {
        this.clockType = clockType;
    }

    public String getIdStr() {
        // The key is the kind's own fields plus the time. Example: a swing with size "S", angle
        // 10, distance 5 and time 3 gives "swing_S_10_5_3"; a clock with sOrN "n" and time 3 gives
        // "clock_n_3". If anim is neither kind the key is just "_" followed by the time.
        String prefix = "";
        if (SWING.equals(anim)) {
            prefix = SWING + "_" + size + "_" + angle + "_" + distance;
        } else if (CLOCK.equals(anim)) {
            prefix = CLOCK + "_" + sOrN;
        }
        return prefix + "_" + time;
    }

    public static AnimInfo getAnim(Provider provider, JSONObject element) {
        String elementType = element.getString("type");
        JSONArray animations = element.getJSONArray("animations");
        JSONObject animation = null;
        String animationType = null;
        // Only the first entry of "animations" is read; a missing or empty array leaves the type
        // null, so the method returns null.
        if (animations != null && !animations.isEmpty()) {
            animation = animations.getJSONObject(0);
            animationType = animation.getString("type");
        }
        try {
            if (SWING.equals(animationType)) {
                // Absent swing values default to angle 0, distance 0 and duration 3.
                Integer angle = animation.getInteger("angle");
                if (angle == null) {
                    angle = 0;
                }
                Integer distance = animation.getInteger("distance");
                if (distance == null) {
                    distance = 0;
                }
                Integer duration = animation.getInteger("duration");
                if (duration == null) {
                    duration = 3;
                }
                return new AnimInfo(elementType, provider.getSize(), angle, distance, duration);
            } else if (CLOCK.equals(animationType)) {
                // Direction becomes "n" when negative is set and "s" otherwise; the duration comes
                // from the "period" key with a default of 3, and clockType may stay null.
                Boolean negative = animation.getBooleanValue("negative");
                if (negative == null) {
                    negative = false;
                }
                Integer duration = animation.getInteger("period");
                if (duration == null) {
                    duration = 3;
                }
                Integer clockType = animation.getInteger("clockType");
                return new AnimInfo(elementType, negative ? "n" : "s", duration, clockType);
            }
        } catch (Exception ignore) {
            // 可能动画参数错误异常
        }
        // Reached when parsing threw or the animation type matched neither kind.
        return null;
    }
}
