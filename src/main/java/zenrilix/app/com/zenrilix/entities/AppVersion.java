/*
 * Version record mapped to Firebase that pairs a message text with a version number. It can also
 * cross a Parcel and be turned into a map for writing.
 */
package zenrilix.app.com.zenrilix.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class AppVersion implements Parcelable {

  public String message_text;
  /**
   * Starts at -1, so an instance made with the no-argument constructor and never filled keeps -1
   * rather than 0.
   */
  public long version_num = -1;
  
  public AppVersion(){
    //empty
  }

  public AppVersion(String message_text, long version_num){
    this.message_text = message_text;
    this.version_num = version_num;
  }

  /**
   * Reads message_text then version_num, the order writeToParcel uses.
   */
  public AppVersion(Parcel in) {
    message_text = in.readString();
    version_num = in.readLong();
  }

  public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {
    @Override
    public AppVersion createFromParcel(Parcel in) {
      return new AppVersion(in);
    }

    @Override
    public AppVersion[] newArray(int size) {
      return new AppVersion[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(message_text);
    dest.writeLong(version_num);
  }

  /**
   * Both keys are always present; message_text may be null.
   */
  @Exclude
  public Map<String, Object> toMap() {
    HashMap<String, Object> result = new HashMap<>();
    result.put("message_text", message_text);
    result.put("version_num", version_num);
    return result;
  }
}
