/*
 * Loads one album's posts from the Firebase Realtime Database in pages of 20 and hands them to an
 * IAlbumView, under one of four modes held in queryType. queryNextPage picks the first-page or
 * next-page query for the current mode. Every result goes through preparePostsForView, which works
 * on a background thread: it filters and reverses the posts, moves the cursor (lastCreatedAt,
 * lastPostId), records each shown post in postsToExclude and calls the view. checkNextStep then
 * decides whether to keep paging, and moves feed mode on to regular mode and profile mode on to
 * rest-of-profiles mode once their source runs out. The paging state is Parcelable, and
 * reInitLogic reattaches a view and database reference after a restore.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.albumPage.IAlbumLogic;
import zenrilix.app.com.zenrilix.albumPage.IAlbumView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class AlbumLogic implements IAlbumLogic,Parcelable {
    private IAlbumView view;
    private DatabaseReference mDatabase;
    /**
     * Page size for every limited query; checkIfLastPage treats any result with fewer children as
     * the last page.
     */
    private final int NORMAL_PAGE_SIZE = 20;
    /**
     * Paging cursor: the created_at and object_id of the post where the next-page query ends or
     * starts. It is set from each delivered page in preparePostsForView and cleared by resetQuery.
     */
    private long lastCreatedAt = 0;
    private String lastPostId = "";
    /**
     * Set when checkNextStep switches out of feed or profile mode. The first non-empty regular
     * page afterwards reports hasSection to the view and clears it.
     */
    private boolean shouldAddSection = false;
    /**
     * queryType is the current mode and changes during paging; originalQueryType keeps the mode
     * given at construction so resetQuery can return to it.
     */
    int queryType;
    int originalQueryType;
     String profileObjectId = "";
     String albumObjectId = "";
    Album album;
    private String sectionToQuery;
    private String sectionName;
     /**
      * Object ids of posts already delivered or to be hidden. The next-page queries use inclusive
      * endAt/startAt bounds, so the post at the cursor comes back on the next page and is dropped
      * here.
      */
     ArrayList<String> postsToExclude = new ArrayList<>();
    /**
     * True until the first query of the current mode has been issued; queryNextPage uses it to
     * choose the first-page query.
     */
    private boolean isFirstPage = true;
    private boolean doneWithUserProfile = false;//When you done with the user object, in case you choose profile
    /**
     * When true, each unfinished page triggers the next one from checkNextStep, and an empty page
     * is not re-queried from preparePostsForView.
     */
    boolean isEndlessQuery = false;

    /**
     * Values of queryType; queryNextPage does nothing for any other value.
     */
    public  static final int REGULAR_MODE = 0;
    public  static final int QUERY_BY_FEED_MODE = 1;
    public  static final int QUERY_BY_PROFILE_MODE = 2;
    public  static final int QUERY_REST_PROFILE_MODE = 3;

    public static final Creator<AlbumLogic> CREATOR = new Creator<AlbumLogic>() {
        @Override
        public AlbumLogic createFromParcel(Parcel in) {
            return new AlbumLogic(in);
        }

        @Override
        public AlbumLogic[] newArray(int size) {
            return new AlbumLogic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the paging state in a fixed order that the Parcel constructor must read back in the
     * same order. The view, database reference, album and isEndlessQuery are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastCreatedAt);
        dest.writeString(this.lastPostId);
        dest.writeByte((byte) (this.shouldAddSection ? 1 : 0));
        dest.writeString(this.profileObjectId);
        dest.writeInt(this.queryType);
        dest.writeInt(this.originalQueryType);
        dest.writeString(this.albumObjectId);
        dest.writeStringList(this.postsToExclude);
        dest.writeByte((byte) (this.isFirstPage ? 1 : 0));
        dest.writeByte((byte) (this.doneWithUserProfile ? 1 : 0));
        dest.writeString(this.sectionName);
        dest.writeString(this.sectionToQuery);
    }
    /**
     * Restores the fields in writeToParcel order; postsToExclude is filled into the list created
     * by its field initializer. view and mDatabase stay null until reInitLogic sets them.
     */
    public AlbumLogic(Parcel in){
        this.lastCreatedAt = in.readLong();
        this.lastPostId = in.readString();
        this.shouldAddSection = in.readByte() != 0;
        this.profileObjectId = in.readString();
        this.queryType = in.readInt();
        this.originalQueryType = in.readInt();
        this.albumObjectId = in.readString();
        in.readStringList(this.postsToExclude);
        this.isFirstPage = in.readByte() != 0;
        this.doneWithUserProfile = in.readByte() != 0;
        this.sectionName = in.readString();
        this.sectionToQuery = in.readString();
    }
    /**
     * album must be non-null because its object_id is read here. postToExclude is placed in the
     * exclusion list, so no page shows that post.
     */
    public AlbumLogic(IAlbumView view,int queryType, String profileObjectId, Album album, String postToExclude,
                      String sectionToQuery,String sectionName) {
        this.view = view;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        this.queryType = queryType;
        this.originalQueryType = queryType;
        this.profileObjectId = profileObjectId;
        this.albumObjectId = album.object_id;
        this.album = album;
        this.postsToExclude.add(postToExclude);
        this.sectionToQuery = sectionToQuery;
        this.sectionName = sectionName;
    }
    /**
     * Sets only the view and database reference; the album comes later from setAlbum, which
     * supplies the albumObjectId the queries read.
     */
    public AlbumLogic(IAlbumView view,String albumId){
        this.view = view;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }
    /**
     * Also sets doneWithUserProfile, so in feed or profile mode checkNextStep switches to the next
     * mode after any page instead of waiting for the source to run out.
     */
    public void setAlbum(Album album) {
        this.album = album;
        this.albumObjectId = album.object_id;
        this.isFirstPage = true;
        this.doneWithUserProfile = true;
    }

    /**
     * Returns to the first page of the constructor's mode with an empty cursor and exclusion list.
     * shouldAddSection, doneWithUserProfile and isEndlessQuery keep their values.
     */
    public void resetQuery(){
        postsToExclude.clear();
        lastPostId = "";
        lastCreatedAt = 0;
        queryType = originalQueryType;
        isFirstPage = true;
    }
    /**
     * Reattaches a view after a restore and continues in regular mode. A valid posts value becomes
     * the cursor, which the next queryNextPage uses only when isFirstPage is already false. The
     * items already on screen become the exclusion list. A positive lastDateToGetPrev also fetches
     * every post created at or after that date for addPrevPosts.
     */
    public void reInitLogic(IAlbumView view,Posts posts,long lastDateToGetPrev,ArrayList<FeedItem> feedItems){

        if(NullUtils.checkPosts(posts)){
            this.lastCreatedAt = posts.created_at;
            this.lastPostId = posts.object_id;
        }

        this.view = view;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        this.queryType = REGULAR_MODE;
        shouldAddSection = false;
        postsToExclude.clear();
        addPostsToExclude(feedItems);
        if(lastDateToGetPrev > 0){
            queryPrevPosts(lastDateToGetPrev);
        }
    }


    /**
     * Adds the object id of each valid post in the list at most once. Null items and items without
     * a post are skipped, and a null list throws.
     */
    public void addPostsToExclude(ArrayList<FeedItem> posts){

        for(int i=0;i<posts.size();i++){
            if(posts.get(i) != null && posts.get(i).getPost() != null){
                Posts post = posts.get(i).getPost();
                if(NullUtils.checkPosts(post)){
                    if(!postsToExclude.contains(posts.get(i).getPost().object_id)){
                        postsToExclude.add(post.object_id);
                    }
                }

            }
        }
    }
    /**
     * Each mode's first call runs its first-page query and clears isFirstPage; later calls run the
     * cursor-based next-page query. checkNextStep sets isFirstPage again when it changes mode.
     */
    @Override
    public void queryNextPage() {
        switch (queryType){
            case REGULAR_MODE:
                if(isFirstPage){
                    isFirstPage = false;
                    queryRegularAlbum();
                }else{
                    queryRegularAlbumNextPage();
                }

                break;
            case QUERY_BY_FEED_MODE:
                if(isFirstPage){
                    isFirstPage = false;
                    queryByFeed();
                }else{
                    queryByFeedNextPage();
                }

                break;
            case QUERY_BY_PROFILE_MODE:
                if(isFirstPage){
                    isFirstPage = false;
                    queryByProfile();
                }else{
                    queryByProfileNextPage();
                }
                break;
            case QUERY_REST_PROFILE_MODE:
                if(isFirstPage){
                    isFirstPage = false;
                    queryRestOfProfiles();
                }else{
                    queryRestOfProfilesNextPage();
                }
                break;

        }

    }

    /**
     * Starts from the first regular page directly, without touching isFirstPage or queryType; the
     * further pages are requested from checkNextStep.
     */
    public void queryAllAlbum(){
        isEndlessQuery = true;//Keeps loading the next pages of the album until the last one
        queryRegularAlbum();
    }
    /**
     * Called after each page with isFinish from checkIfLastPage, or with true for an empty result.
     * In feed mode, a finished source marks the album's friend posts as seen and restarts in
     * regular mode from the newest album posts. In profile mode it moves on to the other users'
     * posts. Example: a feed page of 7 children is finished (7 < 20), so the next request is
     * queryRegularAlbum with shouldAddSection set. Regular and rest-of-profiles modes fall through
     * the switch.
     */
    private boolean checkNextStep(DataSnapshot dataSnapshot, boolean isFinish) {
        if(isEndlessQuery){
            if(!isFinish){
                queryNextPage();
            }
        }
        if(isFinish || doneWithUserProfile) {
            switch (queryType) {
                case QUERY_BY_FEED_MODE: {
                    FirebaseUtils.setSeenOnPostsFromFriendsPerAlbum(albumObjectId);
                    queryType = REGULAR_MODE;
                    isFirstPage = true;
                    shouldAddSection = true;
                    queryNextPage();
                    break;
                }
                case QUERY_BY_PROFILE_MODE: {
                    queryType = QUERY_REST_PROFILE_MODE;
                    isFirstPage = true;
                    shouldAddSection = true;
                    queryNextPage();
                    break;
                }
            }
        }
        return shouldAddSection;
    }

    /**
     * First feed page: the newest 20 posts by created_at in the current user's timeline for
     * sectionToQuery; it needs ZenrilixApplication.currentUser to be set. An empty result goes
     * straight to checkNextStep, which switches to regular mode without showing anything.
     */
    private void queryByFeed(){
        String uid = ZenrilixApplication.currentUser.getUid();
        mDatabase.child("timelines_by_albums").child(uid).
                child(sectionToQuery).child("posts").
                orderByChild("created_at").
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    preparePostsForView(false,dataSnapshot,checkIfLastPage(dataSnapshot),false);
                                }else{
                                    checkNextStep(dataSnapshot,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                                view.showOtherPosts(null,true,false);
                            }
                        });
    }

    /**
     * Older feed posts: up to 20 with created_at at or below the cursor. Posts sharing the
     * cursor's created_at come back and are dropped because they are already excluded.
     */
    private void queryByFeedNextPage(){
        String uid = ZenrilixApplication.currentUser.getUid();
        mDatabase.child("timelines_by_albums").child(uid).
                child(sectionToQuery).child("posts").
                orderByChild("created_at").
                endAt(lastCreatedAt).
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    preparePostsForView(true,dataSnapshot,checkIfLastPage(dataSnapshot),false);
                                }else{
                                    checkNextStep(dataSnapshot,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }
    /**
     * Ordering by the post's user id and starting at profileObjectId puts this user's posts first,
     * followed by posts of users whose ids sort after it. preparePostsForView keeps only the
     * matching posts and sets doneWithUserProfile when it meets another user's post.
     */
    private void queryByProfile(){

        mDatabase.child("posts_for_albums").child(albumObjectId)
                .orderByChild("user/object_id/")
                .startAt(profileObjectId)
                .limitToFirst(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null){
                                    preparePostsForView(false,dataSnapshot,checkIfLastPage(dataSnapshot),false);
                                }else{
                                    checkNextStep(dataSnapshot,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }

    /**
     * Continues this user's posts from the last matching post. startAt with a key also requires,
     * among equal user ids, a key at or after lastPostId, so the previous last post repeats and is
     * excluded.
     */
    private void queryByProfileNextPage(){
        mDatabase.child("posts_for_albums").child(albumObjectId).
                orderByChild("user/object_id/").
                startAt(profileObjectId,lastPostId).
                limitToFirst(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    preparePostsForView(true, dataSnapshot, checkIfLastPage(dataSnapshot), false);
                                }else{
                                    checkNextStep(dataSnapshot,true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }

    /**
     * Other users' posts: children whose value at user/object_id/ followed by profileObjectId is
     * null, taking the last 20 by key. Posts of the profile that were already shown are still
     * skipped through postsToExclude.
     */
    private void queryRestOfProfiles(){
        mDatabase.child("posts_for_albums").child(albumObjectId).
                orderByChild("user/object_id/"+ profileObjectId).
                equalTo(null).
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    preparePostsForView(false, dataSnapshot, checkIfLastPage(dataSnapshot), false);
                                }else{
                                    view.showOtherPosts(null,true,false);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }
    /**
     * Next page of the same filter: keys at or below lastPostId, which preparePostsForView took
     * from the first post of the previous page. An empty result ends the list with a null,
     * finished call.
     */
    private void queryRestOfProfilesNextPage(){
        mDatabase.child("posts_for_albums").child(albumObjectId).
                orderByChild("user/object_id/"+ profileObjectId).
                endAt(null,lastPostId).
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    preparePostsForView(true, dataSnapshot, checkIfLastPage(dataSnapshot), false);
                                }else{
                                    view.showOtherPosts(null,true,false);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }

    /**
     * Fetches every album post with created_at at or after createdAt, with no limit, and delivers
     * them through addPrevPosts. isFinish is false, so checkNextStep does not treat this result as
     * the end.
     */
    private void queryPrevPosts(long createdAt){
        mDatabase.child("posts_for_albums").child(albumObjectId).
                orderByChild("created_at")
                .startAt(createdAt).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        preparePostsForView(false,dataSnapshot,false,true);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
    /**
     * Newest 20 posts of the album by created_at; an empty album sends a null, finished list.
     */
    private void queryRegularAlbum(){
        mDatabase.child("posts_for_albums").child(albumObjectId).
                orderByChild("created_at").
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    preparePostsForView(false, dataSnapshot, checkIfLastPage(dataSnapshot), false);
                                }else{
                                    view.showOtherPosts(null,true,false);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }
    /**
     * Up to 20 posts with created_at at or below the cursor. endAt is inclusive, so the previous
     * page's oldest post returns and is excluded.
     */
    private void queryRegularAlbumNextPage(){
        mDatabase.child("posts_for_albums").child(albumObjectId).
                orderByChild("created_at").
                endAt(lastCreatedAt).
                limitToLast(NORMAL_PAGE_SIZE).
                addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue() != null) {
                                    preparePostsForView(true, dataSnapshot, checkIfLastPage(dataSnapshot), false);
                                }else{
                                    view.showOtherPosts(null,true,false);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                //Need to show MSG ERROR
                            }
                        });
    }

    /**
     * Example: an album of exactly 20 posts gives a full first page, so isFinish is false. The
     * next page returns only the repeated cursor post (1 < 20) and ends the list with no new
     * items.
     */
    private boolean checkIfLastPage(DataSnapshot dataSnapshot){
        boolean isFinish = false;
        //A page smaller than the page size means there is nothing more to load
        if (dataSnapshot.getValue() == null || dataSnapshot.getChildrenCount() < NORMAL_PAGE_SIZE) {
            isFinish = true;
        }
        return isFinish;
    }

    /**
     * Runs under a lock on this object, so two results arriving together do not interleave their
     * updates of the cursor, exclusion list and mode; the view methods are called from this
     * background thread. Children arrive in the query's ascending order, and adding each at index
     * 0 reverses them. Example: created_at 100, 200, 300 becomes 300, 200, 100, with the cursor at
     * 100.
     */
    private void preparePostsForView(boolean isNewPage,DataSnapshot dataSnapshot,boolean isFinish,boolean isPrevQuery){
        //Needs to be on different thread since the loop can take long time to finish
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AlbumLogic.this) {
                ArrayList<FeedItem> items = new ArrayList<>();

                boolean isFirstPost = true;
                boolean hasSection = false;
                for (DataSnapshot postsSnapshot : dataSnapshot.getChildren()) {
                    Posts post = null;
                    try {
                       post = postsSnapshot.getValue(Posts.class);
                    }catch (Exception ex){
                        //If you catch an exception don't add the post
                    }
                    if(NullUtils.checkPosts(post) && NullUtils.checkIfUserAlright(post.user)){
                        //If  profile mode also check if the profile the same as the profile posts
                        if (queryType != QUERY_BY_PROFILE_MODE || (queryType == QUERY_BY_PROFILE_MODE && post.user.object_id.equals(profileObjectId))) {
                            // The cursor is taken from the first valid post (the last one in profile
                            // mode) even when that post is then skipped, so paging still moves past
                            // excluded posts.
                            if(isFirstPost || queryType == QUERY_BY_PROFILE_MODE){
                                lastCreatedAt = post.created_at;
                                lastPostId = post.object_id;
                                isFirstPost = false;
                            }
                            // Every delivered post joins the exclusion list, which is what drops
                            // the repeated cursor post on the next page.
                            if (!isNeedToSkipPost(post.object_id)) {
                                setPostDetails(post);
                                items.add(0, new FeedItem(post, 0));
                                postsToExclude.add(post.object_id);
                            }
                        } else if(queryType == QUERY_BY_PROFILE_MODE){
                            // In profile mode, a valid post by another user means this user's
                            // posts in this result are exhausted; hasSection is passed to the view
                            // with this page.
                            doneWithUserProfile = true;
                            hasSection = true;
                        }
                    }
                }
                // Only the first feed page gets a header item of type 11 carrying sectionName at
                // the top.
                if (queryType == QUERY_BY_FEED_MODE) {
                   if(!isNewPage) {

                       FeedItem feedItemSection = new FeedItem(11);
                       feedItemSection.setSectionName(sectionName);
                           items.add(0, feedItemSection);
                   }
                } else if (queryType == REGULAR_MODE && shouldAddSection &&  items.size() > 0) {
                    hasSection = true;
                    shouldAddSection = false;


                }

                // With no view nothing is delivered and checkNextStep is not called, so paging
                // stops.
                if (view != null) {
                    if(isPrevQuery){
                        view.addPrevPosts(items);
                    }else{
                        if (queryType == QUERY_BY_FEED_MODE) {
                            //This mode should happened only one time
                            view.showOtherPosts(items, false, false);

                        } else if (items.size() > 0 || isFinish){
                            //Show posts in case there are items in the list or we reach the last page
                            view.showOtherPosts(items, isFinish, hasSection);
                        } else if (!isEndlessQuery){
                            //This will continue to load next page untill it get some non null items, making sure the user don't see empty page regardless if he in regular or profile mode.
                            queryNextPage();
                        }
                    }

                    //The list is sent to the view before checking whether the next page or mode has to be queried
                    checkNextStep(dataSnapshot,isFinish);
                }
                }
            }
        }).start();
    }
    /**
     * Posts by the current user take the current name and picture at once. For other users the
     * update arrives later through the listener and changes this post object, possibly after the
     * page has been delivered. Every post gets this logic's album.
     */
    private Posts setPostDetails(Posts post){
        if (NullUtils.checkPosts(post)) {
            if(post.user.object_id.equals(ZenrilixApplication.currentUser.getUid())){
                post.user.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
                post.user.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
            }else{
                //Checking if there is a new username on this post
                FirebaseUtils.updateUsernameAndProfile(post.user.object_id, new OnUserUpdateListener() {
                    @Override
                    public void done(String newProfile, String newUserName, String userId) {
                        post.user.setUserAfterUpdate(newUserName,newProfile,userId);
                    }
                });
            }
            post.album = album;
        }
        return post;
    }
    /**
     * Linear search of the exclusion list, which grows with every delivered post.
     */
    private boolean isNeedToSkipPost(String objectId){
        return  postsToExclude.contains(objectId);
    }
}
