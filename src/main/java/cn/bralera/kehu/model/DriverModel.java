package cn.bralera.kehu.model;

/**
 * Driver record whose field names match the server's JSON keys. Getters expose the id, the
 * coordinates as strings, the name and the picture, and nothing in the class assigns the fields.
 */
public class DriverModel {

    private String sj_id;
    private String number;
    private String mobile;
    private String sb_long;
    private String sb_lat;
    private String name;
    private String head_pic;
    private String nickname;

    public String getSj_id() {
        return sj_id;
    }

    public String getSb_long() {
        return sb_long;
    }

    public String getSb_lat() {
        return sb_lat;
    }

    public String getName() {
        return name;
    }

    public String getHead_pic() {
        return head_pic;
    }
}
