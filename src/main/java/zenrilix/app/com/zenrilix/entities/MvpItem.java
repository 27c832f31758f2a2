/*
 * List entry that is either a user row or a section header, chosen by type.
 */
package zenrilix.app.com.zenrilix.entities;

public class MvpItem {

    int type;
    Followers user;
    String sectionName;
    public static final int USER_ITEM = 0;
    public static final int SECTION_ITEM = 1;

    /**
     * The object is cast to Followers for USER_ITEM or to String for SECTION_ITEM, so a mismatched
     * object throws ClassCastException; any other type leaves both fields null.
     */
    public MvpItem( int type , Object object) {
        this.type = type;

        if( type == USER_ITEM) {
            this.user = (Followers)object;
        } else if( type == SECTION_ITEM) {
            this.sectionName = (String)object;
        }
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public Followers getUser() {
        return user;
    }

    public void setUser(Followers user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
