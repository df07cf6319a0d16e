// Stand-in for one promoted app of the app-wall SDK. The stand-in wall never creates any.
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promoted app: its texts, icon, placement and state.
 */
public class GiftEntity implements Parcelable {
    private String title;
    private String description;
    private String iconUrl;
    private String placement;
    private int badgeLevel;
    private boolean active;
    private boolean installed;
    private boolean clicked;

    protected GiftEntity(Parcel in) {
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        placement = in.readString();
        badgeLevel = in.readInt();
        active = in.readByte() != 0;
        installed = in.readByte() != 0;
        clicked = in.readByte() != 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPlacement() {
        return placement;
    }

    public int getBadgeLevel() {
        return badgeLevel;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(placement);
        dest.writeInt(badgeLevel);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (clicked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };
}
