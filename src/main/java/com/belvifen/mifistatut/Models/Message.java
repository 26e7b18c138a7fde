/*
 * Builds a message model from a JSON object, using a default for every missing key, and maps the
 * message type to a background color and an accent color for display. Apart from the read flag,
 * which setRead can change, no field changes after fromJson fills it.
 */
package com.belvifen.mifistatut.Models;

import org.json.JSONObject;

public class Message {
    private long    id;
    private String  type;
    private String  title;
    private String  content;
    private String  icon;
    private boolean isRead;
    private boolean isBroadcast;
    private String  date;

    /**
     * Every field is read with an opt* call, so a missing key gives its default and does not
     * throw. The JSON keys "read" and "broadcast" differ from the field names. The default type
     * "INDIVIDUAL" matches no case in the color switches, so it gets the default colors.
     */
    public static Message fromJson(JSONObject j) {
        Message m      = new Message();
        m.id           = j.optLong("id", 0);
        m.type         = j.optString("type", "INDIVIDUAL");
        m.icon         = j.optString("icon", "📩");
        m.title        = j.optString("title", "");
        m.content      = j.optString("content", "");
        m.isRead       = j.optBoolean("read", false);
        m.isBroadcast  = j.optBoolean("broadcast", false);
        m.date         = j.optString("date", "");
        return m;
    }

    /** Retourne une couleur de fond selon le type */
    public String getBackgroundColor() {
        // A null type and any unlisted type, such as "INDIVIDUAL", both return "#EFF6FF". Only the
        // three listed type strings get their own color.
        if (type == null) return "#EFF6FF";
        switch (type) {
            case "BROADCAST":          return "#F5F3FF";
            case "COMPLAINT_RESPONSE": return "#FFFBEB";
            case "UPDATE":             return "#F0FDF4";
            default:                   return "#EFF6FF";
        }
    }

    /** Retourne une couleur d'accentuation selon le type */
    public String getAccentColor() {
        // Uses the same type cases as getBackgroundColor, so each type gets a matching pair of
        // colors. For example, "UPDATE" returns "#F0FDF4" there and "#16A34A" here.
        if (type == null) return "#1565C0";
        switch (type) {
            case "BROADCAST":          return "#7C3AED";
            case "COMPLAINT_RESPONSE": return "#F59E0B";
            case "UPDATE":             return "#16A34A";
            default:                   return "#1565C0";
        }
    }

    // Getters
    public long    getId()          { return id; }
    public String  getType()        { return type; }
    public String  getTitle()       { return title; }
    public String  getContent()     { return content; }
    public String  getIcon()        { return icon; }
    public boolean isRead()         { return isRead; }
    public boolean isBroadcast()    { return isBroadcast; }
    public String  getDate()        { return date; }
    /**
     * This is the only setter, so the read state can be updated locally after the message is
     * loaded.
     */
    public void    setRead(boolean r){ isRead = r; }
}
