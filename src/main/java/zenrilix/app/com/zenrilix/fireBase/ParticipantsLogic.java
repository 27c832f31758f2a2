/*
 * Pages through an album's participants: it reads 20 membership keys at a time from
 * users_in_albums in key order, then fetches each user's record to build display items. The keys
 * of a page, minus the album creator and the previous cursor key, go to queryListByObjectIds. That
 * method issues one lookup per id and counts the responses; when the count reaches the number of
 * ids, the accumulated list is shown. lastObjectId is the paging cursor, and isLastPage tells the
 * connector whether more can be loaded; both persist across calls on the same instance.
 */
package zenrilix.app.com.zenrilix.fireBase;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserItem;
import zenrilix.app.com.zenrilix.participants.IParticipantsLogic;
import zenrilix.app.com.zenrilix.participants.ParticipantsConnector;

public class ParticipantsLogic implements IParticipantsLogic {
    private ParticipantsConnector connector;
    private DatabaseReference mDatabase;
    /**
     * Counts lookup responses for the current page, successful or not, and is compared against
     * friendsListSize to detect completion.
     */
    private int friendsCounter = 0;
    private int friendsListSize = 0;
    private ArrayList<UserItem> participantsList = new ArrayList<>();
    private Album album;
    private String creatorUserId = "";

    private boolean isLastPage = false;
    /**
     * Key of the last participant id sent for lookup. It stays empty until the first page loads,
     * which is how getList tells a first load from a later one.
     */
    private String lastObjectId = "";

    public static final int PAGE_NUM = 20;

    public ParticipantsLogic(ParticipantsConnector connector, Album album) {
        this.connector = connector;
        this.album = album;

        if (!TextUtils.isEmpty(album.created_user_id)) {
            creatorUserId = album.created_user_id;
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Each lookup callback reaches this exactly once on every path, so the list is shown once,
     * after the last response, whatever order the responses arrive in. For a page of 19 ids,
     * showList fires on the 19th response.
     */
    private void updateCounterAndCheckIfDone() {
        friendsCounter++;

        if (friendsCounter == friendsListSize) {
            connector.showList(participantsList, isLastPage);
        }
    }

    /**
     * Results are added in the order the responses arrive, not in key order. A user record that is
     * missing, unreadable, or lacks an id or name adds nothing but still counts toward completion.
     */
    private void queryListByObjectIds(ArrayList<String> friendsIds) {
        friendsListSize = friendsIds.size();

        for (int i = 0; i < friendsListSize; i++) {
            mDatabase.child("users").child(friendsIds.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        User user = dataSnapshot.getValue(User.class);

                        if (user != null && !TextUtils.isEmpty(user.object_id)) {
                            UserItem newUser = new UserItem();
                            if (!TextUtils.isEmpty(user.object_id) &&
                                    !TextUtils.isEmpty(user.user_name)) {
                                newUser.object_id = user.object_id;
                                newUser.user_name = user.user_name;

                                if (!TextUtils.isEmpty(user.profile_pic)) {
                                    newUser.profile_pic = user.profile_pic;
                                }

                                newUser.type = 0;
                                participantsList.add(newUser);
                                updateCounterAndCheckIfDone();
                            } else {
                                updateCounterAndCheckIfDone();
                            }
                        } else {
                            updateCounterAndCheckIfDone();
                        }
                    } else {
                        updateCounterAndCheckIfDone();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    updateCounterAndCheckIfDone();
                }
            });
        }
    }

    @Override
    public void getList() {
        // Clears the shown list and the response count, then loads the first page if no cursor
        // exists yet; otherwise it continues from the cursor through getNextPage.
        participantsList.clear();
        friendsCounter = 0;

        if (lastObjectId.isEmpty()) {
            mDatabase.child("users_in_albums").child(album.object_id).orderByKey().limitToFirst(PAGE_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final ArrayList<String> participantsIds = new ArrayList<>();
                    if (dataSnapshot.getValue() != null) {
                        // Fewer than 20 keys means the end of the membership list was reached. A
                        // full page leaves isLastPage false even if nothing follows it.
                        if (dataSnapshot.getChildrenCount() < PAGE_NUM) {
                            isLastPage = true;
                        }
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            final String userId = child.getKey();
                            // The creator is left out of the participants. lastObjectId is empty
                            // on a first page, so the second check has no effect there.
                            if (!userId.equals(creatorUserId) &&
                                    !userId.equals(lastObjectId)) {
                                participantsIds.add(userId);
                            }
                        }

                        if (participantsIds.size() > 0) {
                            // The cursor is the last id kept, not necessarily the last key read,
                            // since the creator's key may have come last.
                            lastObjectId = participantsIds.get(participantsIds.size() - 1);
                            queryListByObjectIds(participantsIds);
                        } else {
                            // A page whose only key is the creator's yields nothing to look up, so
                            // it is reported as the last page with a null list.
                            isLastPage = true;
                            connector.showList(null, isLastPage);
                        }
                    } else {
                        isLastPage = true;
                        connector.showList(null, isLastPage);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On failure an empty list is shown, and isLastPage keeps its previous value.
                    connector.showList(new ArrayList<UserItem>(), isLastPage);
                }
            });
        } else {
            getNextPage();
        }
    }

    /** Get next 20 results from where we stopped */
    @Override
    public void getNextPage() {
        // startAt is inclusive, so the page begins with the cursor key itself, and the filter
        // below drops it. If the cursor key is the only one left, no ids remain and the page is
        // reported as last.
        mDatabase.child("users_in_albums").child(album.object_id).orderByKey().startAt(lastObjectId).limitToFirst(PAGE_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final ArrayList<String> participantsIds = new ArrayList<>();
                if (dataSnapshot.getValue() != null) {
                    // The count includes the repeated cursor key, so a page of 20 keys brings at
                    // most 19 new participants yet is not treated as last.
                    if (dataSnapshot.getChildrenCount() < PAGE_NUM) {
                        isLastPage = true;
                    }
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        final String userId = child.getKey();
                        if (!userId.equals(creatorUserId) &&
                                !userId.equals(lastObjectId)) {
                            participantsIds.add(userId);
                        }
                    }

                    if (participantsIds.size() > 0) {
                        lastObjectId = participantsIds.get(participantsIds.size() - 1);
                        queryListByObjectIds(participantsIds);
                    } else {
                        isLastPage = true;
                        connector.showList(null, isLastPage);
                    }
                } else {
                    isLastPage = true;
                    connector.showList(null, isLastPage);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                connector.showList(new ArrayList<UserItem>(), isLastPage);
            }
        });
    }
}
