/*
 * Keeps the app's settings and session values in one private SharedPreferences file, with a getter
 * and setter per key that all go through the single `sp` instance. Writes use one of the private
 * put overloads, or a direct edit for the long value and for removal, and each is committed with
 * apply(), so the new value is visible to later reads at once while the disk write runs in the
 * background. A missing key reads back as a default: "" for strings and 0, 0L or false otherwise,
 * except four_phase, which defaults to 4. needsDeviceRegistration inverts its stored flag, so it
 * reports true until markDeviceRegistered has run.
 */
package com.telvenor.ylyh.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's stored settings and session values, kept in one SharedPreferences file. One method
 * per value; getters return "" (strings), 0 or false when nothing is stored.
 */
public class AppPreferences {
    /**
     * Changing this name opens a different file, so every value stored under the old name would
     * read back as its default.
     */
    private static final String FILE = "ylyh_preferences";

    /**
     * Every getter and setter below reads and writes through this one instance.
     */
    private final SharedPreferences sp;

    public AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // With "" as the default, callers cannot tell an absent key from a stored empty string,
        // and they never receive null.
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // Each setter opens its own editor and applies a single key, so calling several setters in
        // a row queues several separate writes.
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** The signed-in user's uid ("t1001" for a trial user). */
    public String getUid() {
        return getString("uid");
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    /** Forgets the stored uid if it is the given one. */
    public void removeUid(String uid) {
        // getUid never returns null, so a null uid never matches; a uid that differs from the
        // stored one leaves the stored one in place.
        if (TextUtils.equals(uid, getUid())) {
            sp.edit().remove("uid").apply();
        }
    }

    public String getPreviousUid() {
        return getString("previous_uid");
    }

    public void setPreviousUid(String uid) {
        put("previous_uid", uid);
    }

    public String getPassword() {
        return getString("password");
    }

    public void setPreviousPassword(String password) {
        put("previous_password", password);
    }

    public String getAccessToken() {
        return getString("access_token");
    }

    public void setAccessToken(String token) {
        put("access_token", token);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    /** The hashed privacy code; empty when no code is set. */
    public String getPrivacyPassword() {
        return getString("privacy_code");
    }

    public void setPrivacyCode(String code) {
        put("privacy_code", code);
    }

    public void setDeviceId(String deviceId) {
        put("device_id", deviceId);
    }

    public void setDeviceInfo(String deviceInfo) {
        put("device_info", deviceInfo);
    }

    public void markWelcomeShown() {
        put("welcome_shown", true);
    }

    public void setPreparationPlan(String plan) {
        put("preparation_plan", plan);
    }

    public void saveTestSelection(String selection) {
        put("test_selection", selection);
    }

    public void setRecommendFoods(String foods) {
        put("recommend_foods", foods);
    }

    /** In seconds. */
    public long getLastLoveTime() {
        // The key is always written with putLong in setLastLoveTime; reading it with getInt
        // instead would throw a ClassCastException, so each key has to keep one value type.
        return sp.getLong("last_love_time", 0L);
    }

    public void setLastLoveTime(long seconds) {
        sp.edit().putLong("last_love_time", seconds).apply();
    }

    public boolean isTreatmentNoteShown() {
        return sp.getBoolean("treatment_note_shown", false);
    }

    public void markTreatmentNoteShown() {
        put("treatment_note_shown", true);
    }

    public void setGuideStep(int step) {
        put("guide_step", step);
    }

    /** yyyyMMdd */
    public void setLastPeriodDate(String date) {
        put("last_period_date", date);
    }

    public String getRomanticTipDate() {
        return getString("romantic_tip_date");
    }

    public void setRomanticTipDate(String date) {
        put("romantic_tip_date", date);
    }

    public int getRomanticTipPeriod() {
        return sp.getInt("romantic_tip_period", 0);
    }

    public void setRomanticTipPeriod(int period) {
        put("romantic_tip_period", period);
    }

    public String getRomanticTip() {
        return getString("romantic_tip");
    }

    public void setRomanticTip(String tip) {
        put("romantic_tip", tip);
    }

    public int getRomanticTipIndex() {
        return sp.getInt("romantic_tip_index", 0);
    }

    public void setRomanticTipIndex(int index) {
        put("romantic_tip_index", index);
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        put("has_new_message", hasNewMessage);
    }

    public String getTreatmentJson() {
        return getString("treatment_json");
    }

    public void setTreatmentJson(String json) {
        put("treatment_json", json);
    }

    public boolean isChanged() {
        return sp.getBoolean("changed", false);
    }

    public void setChanged(boolean changed) {
        put("changed", changed);
    }

    /** The server's client_last_modify_ymdtl from the last record download. */
    public String getLastModifyYmdtl() {
        return getString("client_last_modify_ymdtl");
    }

    public void setClientLastModifyYmdtl(String ymdtl) {
        put("client_last_modify_ymdtl", ymdtl);
    }

    public void setRemoteNotificationRegistered(boolean registered) {
        put("remote_notification_registered", registered);
    }

    public boolean needsDeviceRegistration() {
        // Reads false until markDeviceRegistered stores true, so a fresh install reports that
        // registration is still needed.
        return !sp.getBoolean("device_registered", false);
    }

    public void markDeviceRegistered() {
        put("device_registered", true);
    }

    /** 0 when unset. */
    public int getSeason() {
        return sp.getInt("season", 0);
    }

    public void setSeason(int season) {
        put("season", season);
    }

    /** 4 when unset. */
    public int getFourPhase() {
        // An unset phase reads as 4 here, unlike season, which reads as 0.
        return sp.getInt("four_phase", 4);
    }

    public void setFourPhase(int fourPhase) {
        put("four_phase", fourPhase);
    }

    public String getFocusText() {
        return getString("focus_text");
    }

    public void setFocusText(String text) {
        put("focus_text", text);
    }

    public String getPartnerUid() {
        return getString("partner_uid");
    }

    public void setPartnerUid(String uid) {
        put("partner_uid", uid);
    }
}
