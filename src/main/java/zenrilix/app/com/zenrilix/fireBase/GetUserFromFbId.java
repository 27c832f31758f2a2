/*
 * Finds the user record whose fb_id equals the given id and reports it through FbUserInteraction,
 * either getUser with the user or noUser. Only the first match is used. Unless showEveryone is
 * set, a match that the current user already follows is reported as noUser. In that case the
 * answer arrives asynchronously, after FirebaseUtils.isFollow responds.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FbUserInteraction;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class GetUserFromFbId {
    private FbUserInteraction fbUserInteraction;
    /**
     * When true, the follow check is skipped and any valid match is returned.
     */
    private boolean showEveryone = false;
    private DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

    public GetUserFromFbId(FbUserInteraction fbUserInteraction, boolean showEveryone) {
        this.fbUserInteraction = fbUserInteraction;
        this.showEveryone = showEveryone;
    }

    public void getUser(String fbId) {
        // Filters the users node on the fb_id child, so more than one child can match.
        mDatabase.child("users").orderByChild("fb_id").equalTo(fbId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    // only the first match is used
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        if (dataSnapshot.getValue() != null) {
                            final User user = dataSnapshot.getValue(User.class);
                            // A user that fails NullUtils.checkIfUserAlright is reported as
                            // noUser.
                            if (NullUtils.checkIfUserAlright(user)) {
                                if (!showEveryone) {
                                    // Needs ZenrilixApplication.currentUser to be set; the answer
                                    // comes later from the follow check, not during this callback.
                                    FirebaseUtils.isFollow(ZenrilixApplication.currentUser.getUid(), user.object_id, new BooleanListener() {
                                        @Override
                                        public void done(boolean isFollow) {
                                            // The check is inverted: a user who is not yet
                                            // followed is returned, and one who is already
                                            // followed counts as no user.
                                            if (!isFollow) {
                                                fbUserInteraction.getUser(user);
                                            } else {
                                                fbUserInteraction.noUser();
                                            }
                                        }
                                    });

                                } else {
                                    fbUserInteraction.getUser(user);
                                }
                            } else {
                                fbUserInteraction.noUser();
                            }
                        } else {
                            fbUserInteraction.noUser();
                        }
                        // Stops after the first child, whichever branch ran.
                        break;
                    }
                } else {
                    fbUserInteraction.noUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is reported the same way as no match.
                fbUserInteraction.noUser();
            }
        });

    }
}
