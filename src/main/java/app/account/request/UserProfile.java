/*
 * User profile mapped by Gson, with JSON keys taken from the SerializedName annotations, so a Java
 * field name can differ from its wire name, as with nickName and nickname. Plain getters return
 * the string fields. Only avatarUrl, description, gender and nickName also have setters, and
 * status, firstLogin and type have no accessors.
 */
package app.account.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户基本信息Bean
 */
public final class UserProfile {
    @SerializedName("user_id")
    public String userId;
    /**
     * The ucid value corresponds to the column that carries the unique index in account_info.
     */
    @SerializedName("ucid")
    public String ucid;
    /**
     * The JSON key here is nickname, whereas the account_info table names its column nick_name.
     */
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("gender")
    public String gender;
    @SerializedName("language")
    public String language;
    @SerializedName("description")
    public String description;
    @SerializedName("area")
    public String area;
    @SerializedName("age")
    public String age;
    @SerializedName("height")
    public String height;
    @SerializedName("weight")
    public String weight;
    @SerializedName("service_ticket")
    public String serviceTicket;
    @Expose(serialize = false)
    @SerializedName("first_login")
    public boolean firstLogin;
    @SerializedName("status")
    public String status;
    /**
     * Because type is transient, Gson with default settings skips it in both directions, whatever
     * its SerializedName key says.
     */
    @SerializedName("type")
    public transient int type;

    public final String getAge() {
        return age;
    }

    public final String getArea() {
        return area;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final String getDescription() {
        return description;
    }

    public final String getEmail() {
        return email;
    }

    public final String getGender() {
        return gender;
    }

    public final String getHeight() {
        return height;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getMobile() {
        return mobile;
    }

    public final String getName() {
        return name;
    }

    public final String getNickName() {
        return nickName;
    }

    public final String getServiceTicket() {
        return serviceTicket;
    }

    public final String getUcid() {
        return ucid;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getWeight() {
        return weight;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
