/*
 * User record that LoginActivity saves through SPUtils under the key usermodel and BaseActivity
 * reads back. It implements Serializable, and only the nickname has a setter.
 */
package cn.bralera.kehu.model;

import java.io.Serializable;

public class UserModel implements Serializable {

    private String user_id;
    private String nickname;
    private String mobile;
    private String user_type;

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_type() {
        return user_type;
    }
}
