/*
 * Loads the current user's album updates and stories from the Firebase Realtime Database in pages
 * of 20 and passes them to an IUpdatesView. The first-page methods take the newest 20 children by
 * timestamp. The next-page methods use the timestamp of the last item delivered, kept in
 * lastPostId, as an inclusive endAt cursor. Each result is parsed on a new thread, which also
 * moves the cursor and calls the view, so view callbacks arrive off the calling thread. Album
 * updates get a section header item inserted whenever their time-span label changes, and
 * refreshPage clears both the cursor and the label before reloading.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.updates.IUpdatesLogic;
import zenrilix.app.com.zenrilix.updates.IUpdatesView;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class UpdatesLogic implements IUpdatesLogic {
    /**
     * Page size for every query; a reply with fewer children than requested marks that page as the
     * last one.
     */
    public static final int NORMAL_PAGE_SIZE = 20;
    /**
     * Read once in the constructor, so the instance keeps querying the user who was signed in when
     * it was built.
     */
    String userId;
    private final int pageNum = NORMAL_PAGE_SIZE;
    private DatabaseReference mDatabase;
    /**
     * Pagination cursor shared by the album and story queries; it is written from the worker
     * threads and reset to 0 by refreshPage.
     */
    private long lastPostId = 0;
    IUpdatesView view;
    /**
     * Label of the last section header emitted, carried across pages so that a page continuing the
     * same time span adds no second header.
     */
    String lastTimeStamp = "";

    public UpdatesLogic(IUpdatesView view) {
        this.view= view;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        userId = ZenrilixApplication.currentUser.getUid();
    }

    @Override
    public void getUpdates() {
        // limitToLast returns the 20 children with the highest updated_at; fewer than 20 means
        // nothing older exists, so the page is flagged as last.
        mDatabase.child("updates").child(userId).orderByChild("updated_at").limitToLast(NORMAL_PAGE_SIZE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                FirebaseUtils.setRealTimeUpdatesToFalse("updates");
                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0)
                    createAlbumFeedFromResult(snapshot, true, snapshot.getChildrenCount() < NORMAL_PAGE_SIZE);
                else
                    view.showUpdates(new ArrayList<FeedItem>(), true);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    @Override
    public void getNextPage() {
        // endAt is inclusive, so the item already shown at lastPostId comes back again; asking for
        // 21 leaves room for it plus a full page of 20, and only a reply under 21 marks the end.
        mDatabase.child("updates").child(userId).orderByChild("updated_at").endAt(lastPostId).limitToLast(NORMAL_PAGE_SIZE + 1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0)
                    createAlbumFeedFromResult(snapshot, false, snapshot.getChildrenCount() < NORMAL_PAGE_SIZE + 1);
                else
                    view.addNewPage(new ArrayList<FeedItem>(), true);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    @Override
    public void refreshPage(boolean isAlbums) {
        // Clearing the section label lets the reloaded list start its header tracking over; the
        // cursor is overwritten once the first page arrives.
        lastPostId = 0;
        lastTimeStamp = "";
        if (isAlbums)
            getUpdates();
        else
            getStories();
    }

    @Override
    public void getStories() {
        // Same paging as getUpdates, but over my_stories ordered by created_at, without the
        // real-time flag call and without section headers.
        mDatabase.child("my_stories").child(userId).orderByChild("created_at").limitToLast(NORMAL_PAGE_SIZE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {

                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0)
                    createStoriesFromResult(snapshot, true, snapshot.getChildrenCount() < NORMAL_PAGE_SIZE);
                else
                    view.showUpdates(new ArrayList<FeedItem>(), true);
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    @Override
    public void getStoriesNextPage() {
        // Mirrors getNextPage: 21 children are requested because the boundary story at lastPostId
        // is returned again.
        mDatabase.child("my_stories").child(userId).orderByChild("created_at").endAt(lastPostId).limitToLast(NORMAL_PAGE_SIZE + 1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot snapshot) {
                if (snapshot.getValue() != null && snapshot.getChildrenCount() > 0)
                    createStoriesFromResult(snapshot, false, snapshot.getChildrenCount() < NORMAL_PAGE_SIZE + 1);
                else
                    view.addNewPage(new ArrayList<FeedItem>(), true);
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    /**
     * Walks the updates in order and inserts a header before each one whose time-span label
     * differs from the previous label. Example: labels A, A, B with lastTimeStamp already A yield
     * u1, u2, header B, u3; with lastTimeStamp set to another label they yield header A, u1, u2,
     * header B, u3.
     */
    private ArrayList<FeedItem> addSections(final ArrayList<FeedItem> result) {
        String newTimeStamp;
        ArrayList<FeedItem> sectionedResult = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            newTimeStamp = DateUtils.getTimeSpanAccordingToLong(result.get(i).getAlbumUpdate().updated_at);

            if (!newTimeStamp.equals(lastTimeStamp)) {
                lastTimeStamp = newTimeStamp;
                // 11 is the section header item type
                FeedItem item = new FeedItem(11);
                item.setSectionName(lastTimeStamp);
                sectionedResult.add(item);
            }
            // Each update also carries its own section label, not only the header placed before
            // it.
            result.get(i).getAlbumUpdate().sectionName = lastTimeStamp;
            sectionedResult.add(result.get(i));
        }
        return sectionedResult;
    }



    private void createStoriesFromResult(final DataSnapshot dataSnapshot, final boolean isFirstPage, final boolean isLastPage) {
        Thread createStories = new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing the snapshot runs on this new thread; the second argument is true for
                // every page after the first.
                ArrayList<FeedItem> result = ZenrilixUtils.createStoriesFromResults(dataSnapshot, !isFirstPage);

                if (isFirstPage) {
                    // The last element's created_at becomes the endAt cursor for
                    // getStoriesNextPage.
                    if (result.size() > 0)
                        lastPostId = result.get(result.size() - 1).getStoryUpdate().created_at;
                    view.showUpdates(result, false);
                } else {
                    // On later pages a single element is also the last one, so both branches read
                    // the same item; an empty result leaves the cursor unchanged.
                    if (result.size() > 1)
                        lastPostId = result.get(result.size() - 1).getStoryUpdate().created_at;
                    else if (result.size() == 1)
                        lastPostId = result.get(0).getStoryUpdate().created_at;
                    view.addNewPage(result, isLastPage);
                }
            }
        });
        createStories.start();
    }

    private void createAlbumFeedFromResult(final DataSnapshot dataSnapshot, final boolean isFirstPage, final boolean isLastPage) {
        Thread createUpdates = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FeedItem> result = ZenrilixUtils.createUpdatesFromResults(dataSnapshot, !isFirstPage);
                ArrayList<FeedItem> sectionedResult = new ArrayList(addSections(result));
                if (isFirstPage) {
                    // A header is only ever added directly before an update, so the final entry is
                    // always an update and getAlbumUpdate reads real data.
                    if (sectionedResult.size() > 0)
                        lastPostId = sectionedResult.get(sectionedResult.size() - 1).getAlbumUpdate().updated_at;
                    view.showUpdates(sectionedResult, false);
                } else {
                    if (sectionedResult.size() > 1)
                        lastPostId = sectionedResult.get(sectionedResult.size() - 1).getAlbumUpdate().updated_at;
                    else if (sectionedResult.size() == 1)
                        lastPostId = sectionedResult.get(0).getAlbumUpdate().updated_at;
                    view.addNewPage(sectionedResult, isLastPage);
                }
            }
        });
        createUpdates.start();
    }
}
