/*
 * List-row holder whose type picks one of five row kinds: a picture, an albums list, a date
 * picker, an empty row or a loader. It carries the data for that kind plus flags for loading more
 * albums. Only type is written to a Parcel. A recreated item therefore has null pic and
 * albumsList, and its flags are back at their defaults.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumHelperItem implements Parcelable {

    /**
     * These are the values for type; the default type 0 is PIC_TYPE.
     */
    public static final int PIC_TYPE = 0;
    public static final int ALBUMS = 1;
    public static final int DATE_PICKER = 2;
    public static final int EMPTY = 3;
    public static final int LOADER = 4;

    private int type = 0;
    private PhotoItem pic;
    /**
     * This list is used only by rows of type ALBUMS and is not parceled.
     */
    ArrayList<FeedItem> albumsList;

    /**
     * A new item starts idle (not loading) with more albums assumed available.
     */
    private boolean isLoadingAlbums = false;
    private boolean gotMoreAlbums = true;

    public AlbumHelperItem(){

    }

    /**
     * Reads only type, matching what writeToParcel writes.
     */
    public AlbumHelperItem(Parcel in) {
        type = in.readInt();
    }

    public static final Creator<AlbumHelperItem> CREATOR = new Creator<AlbumHelperItem>() {
        @Override
        public AlbumHelperItem createFromParcel(Parcel in) {
            return new AlbumHelperItem(in);
        }

        @Override
        public AlbumHelperItem[] newArray(int size) {
            return new AlbumHelperItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PhotoItem getPic() {
        return pic;
    }

    public void setPic(PhotoItem pic) {
        this.pic = pic;
    }

    public ArrayList<FeedItem> getAlbumsList() {
        return albumsList;
    }

    public void setAlbumsList(ArrayList<FeedItem> albumsList) {
        this.albumsList = albumsList;
    }

    public boolean isLoadingAlbums() {
        return isLoadingAlbums;
    }

    public void setLoadingAlbums(boolean loadingAlbums) {
        isLoadingAlbums = loadingAlbums;
    }

    public boolean isGotMoreAlbums() {
        return gotMoreAlbums;
    }

    public void setGotMoreAlbums(boolean gotMoreAlbums) {
        this.gotMoreAlbums = gotMoreAlbums;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
