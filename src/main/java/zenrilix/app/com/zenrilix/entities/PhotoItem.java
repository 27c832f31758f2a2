/*
 * Entry in a photo grid: an image with its thumbnail and full-size Uris and edit settings, a
 * camera tile, or a date section that gathers its images in imagesInDate. type tells which kind it
 * is. It is Parcelable, so a whole section and its nested children can be passed between screens
 * in one parcel.
 */
package zenrilix.app.com.zenrilix.entities;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhotoItem implements Parcelable {

    private Uri thumbnail ;
    private Uri fullImage ;
    private int type = THUMBNAIL_TYPE ;
    /**
     * Null until the first addUriToImages call, so getAllImages can return null while
     * getNumOfPhotosInDate returns 0.
     */
    private ArrayList<PhotoItem> imagesInDate ;
    private boolean isImageInPhone = true ;
    private boolean isGif = false ;
    private boolean isSelected = false ;
    private boolean isFromCamera = false ;
    private String caption  = "";
    private String fileName = "";
    private int naturalRotatation = 0 ;
    private boolean setAsCover = false;
    /**
     * Defaults to 1.0, that is, equal width and height.
     */
    private float ratio = 1.0f;
    private int rotateDagrees = 0 ;
    /**
     * Used by section entries to hold the date they group.
     */
    private long date = 0l;
    /**
     * Null until setCropRect is called; a null value is parcelled and read back as null.
     */
    private Rect cropRect = null;
    private int position = 0;

    public static final int THUMBNAIL_TYPE = 0;
    public static final int CAMERA_ICON = 1;
    public static final int SECTION = 2;
    public static final int DATE = 3;

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect( Rect cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Creates the list on first use; order is kept and the same item can be added more than once.
     */
    public void addUriToImages( PhotoItem uri){
        if( imagesInDate == null ) {
            imagesInDate = new ArrayList<PhotoItem>();
        }
        imagesInDate.add( uri);
    }

    public PhotoItem(Uri thumbnailUri, Uri fullImageUri , int type) {
        this.thumbnail = thumbnailUri;
        this.fullImage = fullImageUri;
        this.type = type ;
    }

    /**
     * Parses the string once and stores the same Uri as both thumbnail and full image.
     */
    public PhotoItem(String uriString){
        this.thumbnail = this.fullImage = Uri.parse(uriString);
        type = THUMBNAIL_TYPE;
    }

    /**
     * Builds a header with type SECTION and no Uris; images are attached afterwards with
     * addUriToImages.
     */
    public PhotoItem( long date) {
        type = SECTION ;
        this.date = date;
    }

    public void setDate( long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    /**
     * For example, 0 before any addUriToImages call and 3 after three calls.
     */
    public int getNumOfPhotosInDate(){
        return imagesInDate != null ? imagesInDate.size() :0;
    }

    public ArrayList<PhotoItem> getAllImages(){
        return imagesInDate;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Uri thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Uri getFullImage() {
        return fullImage;
    }

    public void setFullImage(Uri fullImage) {
        this.fullImage = fullImage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsSelected( boolean isSelected){
        this.isSelected = isSelected;
    }

    public boolean getIsSelected(){
        return isSelected;
    }

    public void setImageInPhone(boolean imageInPhone) {
        isImageInPhone = imageInPhone;
    }

    public boolean getImageInPhone(){
        return isImageInPhone;
    }

    public void setIsGif(boolean imageInPhone) {
        isGif = imageInPhone;
    }

    public boolean getIsGif(){
        return isGif;
    }

    public boolean getIsFromCamera(){
        return isFromCamera;
    }

    public void setIsFromCamera(boolean isFromCam){
        this.isFromCamera = isFromCam ;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFileName(String name){
        this.fileName = name;
    }

    public String getFileName(){
        return fileName ;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio( float ratio){
        this.ratio = ratio ;
    }

    public int getNaturalRotatation() {
        return naturalRotatation;
    }

    public void setNaturalRotatation( int rotation){
        this.naturalRotatation = rotation;
    }

    public boolean isSetAsCover() {
        return setAsCover;
    }

    public void setSetAsCover( boolean cover) {
        this.setAsCover = cover;
    }

    public int getRotateDagrees() {
        return rotateDagrees;
    }

    public void setRotateDagrees( int rotateDagrees) {
        this.rotateDagrees = rotateDagrees;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition( int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte each, 1 or 0, and read back as non-zero. The field order
     * must match the Parcel constructor. imagesInDate goes last through writeTypedList, which
     * writes each child PhotoItem with this same method, so nested sections round-trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeByte(this.isImageInPhone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFromCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGif ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeParcelable(this.fullImage, flags);
        dest.writeString(this.caption);
        dest.writeString(this.fileName);
        dest.writeFloat(this.ratio);
        dest.writeLong(this.date);
        dest.writeInt(this.naturalRotatation);
        dest.writeInt(this.rotateDagrees);
        dest.writeParcelable(this.cropRect, flags);
        dest.writeByte(this.setAsCover ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeTypedList(this.imagesInDate);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means changing both places
     * at the same position.
     */
    public PhotoItem(Parcel in) {
        this.type = in.readInt();
        this.isImageInPhone = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isFromCamera = in.readByte() != 0;
        this.isGif = in.readByte() != 0;
        this.thumbnail = in.readParcelable(Uri.class.getClassLoader());
        this.fullImage = in.readParcelable(Uri.class.getClassLoader());
        this.caption = in.readString();
        this.fileName = in.readString();
        this.ratio = in.readFloat();
        this.date = in.readLong();
        this.naturalRotatation = in.readInt();
        this.rotateDagrees = in.readInt();
        this.cropRect = in.readParcelable(Rect.class.getClassLoader());
        this.setAsCover = in.readByte() != 0;
        this.position = in.readInt();
        // Rebuilds the child list through CREATOR, which calls this constructor again for each
        // child.
        this.imagesInDate = in.createTypedArrayList(PhotoItem.CREATOR);
    }

    /**
     * Parcelable requires this static field, named CREATOR, to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
