/*
 * Fills a shared empty-state layout with a headline, body text, icon and optional action button,
 * chosen by one of the screen-type constants. The constructor makes the container visible, finds
 * the child views, and fixes the type. Callers then set optional state with setAlbum,
 * setIsCreateAlbum, setUsername and setUserHasAlbums, and call setScreen last: texts and branches
 * are chosen from the values present at that moment. The album, however, is read only when the
 * button is clicked. Button handlers hand off to ZenrilixUtils for creating, sharing, joining,
 * searching and inviting.
 */
package zenrilix.app.com.zenrilix.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;

/**
 * Fills the empty-screen layout according to the screen type
 */
public class EmptyScreensUtils {

    private Context context;
    private RelativeLayout emptyScreenInclude;

    /**
     * Starts empty, so name-based strings get a blank name unless setUsername runs before
     * setScreen.
     */
    private String username = "";

    /**
     * Defaults to true, so ALBUM_PAGE shows the create/share variant unless set to false first.
     */
    private boolean isCreateAlbum = true;
    /**
     * Can only be switched on, through setUserHasAlbums; nothing resets it.
     */
    private boolean doesUserHasAlbums = false;

    private FontableTextView emptyScreenText;
    private FontableTextView emptyScreenHeadline;
    private ImageView emptyScreenIcon;
    private LinearLayout actionButton;
    private FontableTextView buttonText;

    /**
     * Fixed at construction and read by setScreenByType.
     */
    private int screenType;

    /**
     * Screen-type values 0 to 15 passed to the constructor. A value outside them leaves the layout
     * exactly as inflated.
     */
    public static final int MY_PROFILE = 0;
    public static final int HIS_PROFILE = 1;

    public static final int HIS_FOLLOWERS = 2;
    public static final int YOUR_FOLLOWERS = 3;
    public static final int HIS_FOLLOWING = 4;
    public static final int YOUR_FOLLOWING = 5;

    public static final int NOTIFICATIONS = 6;

    public static final int ALBUM_PAGE = 7;

    public static final int SEARCH_USER = 8;
    public static final int SEARCH_ALBUM = 9;

    public static final int COMMENTS = 10;

    public static final int PASS_IT_ON = 11;

    public static final int FEED = 12;

    public static final int STORY = 13;

    public static final int CREATOR = 14;

    public static final int ALBUM_HELPER = 15;

    /**
     * Read inside click handlers, so it may be set after setScreen. While it is null, the
     * ALBUM_PAGE and CREATOR buttons do nothing.
     */
    private Album album;

    /**
     * The container is shown immediately, before any content is chosen.
     */
    public EmptyScreensUtils(RelativeLayout emptyScreen, int type, Context c) {

        context = c;

        emptyScreen.setVisibility(View.VISIBLE);
        emptyScreenInclude = (RelativeLayout) emptyScreen.findViewById(R.id.emptyScreenInclude);

        // Handles a container that is itself the include, so its children are searched directly.
        if (emptyScreenInclude == null) {
            emptyScreenInclude = emptyScreen;
        }

        emptyScreenHeadline = (FontableTextView) emptyScreenInclude.findViewById(R.id.emptyScreenHeadline);
        emptyScreenText = (FontableTextView) emptyScreenInclude.findViewById(R.id.emptyScreenText);
        emptyScreenIcon = (ImageView) emptyScreenInclude.findViewById(R.id.emptyScreenIcon);
        actionButton = (LinearLayout) emptyScreenInclude.findViewById(R.id.actionButton);
        buttonText = (FontableTextView) emptyScreenInclude.findViewById(R.id.buttonText);

        screenType = type;

    }

    public void setIsCreateAlbum(boolean isCreate) {
        isCreateAlbum = isCreate;
    }

    /**
     * Must follow the optional setters, because setScreenByType copies their current values into
     * the views.
     */
    public void setScreen() {
        setScreenByType();
    }

    public void setAlbum(Album a) {
        album = a;
    }

    public void setUserHasAlbums() {
        doesUserHasAlbums = true;
    }

    /**
     * The name is capitalized through FontUtils before being substituted into string resources.
     */
    public void setUsername(String userName) {
        username = FontUtils.capatilizeString(userName);
    }

    /**
     * Each case touches only the views it names; every other view keeps its layout defaults. The
     * action button is made visible only in cases that give it a handler, and STORY and
     * ALBUM_HELPER hide it explicitly.
     */
    private void setScreenByType() {
        switch (screenType) {
        case MY_PROFILE:
            emptyScreenIcon.setVisibility(View.GONE);
            emptyScreenText.setText(context.getResources().getString(R.string.my_profile_empty_text));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.my_profile_empty_headline));

            buttonText.setText(context.getResources().getString(R.string.create_an_album_cta));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZenrilixUtils.createNewAlbum(context, "empty my albums", null);
                }
            });

            break;

        case HIS_PROFILE:

            // When the profile has albums, the private-profile message with the username is shown
            // and the headline is hidden. Otherwise the generic empty-profile headline and text
            // appear.
            if (doesUserHasAlbums) {
                emptyScreenHeadline.setVisibility(View.GONE);
                emptyScreenText.setText(context.getResources().getString(R.string.his_profile_private, username));
                emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.albums_icon_for_empty_screen));

            } else {
                emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_pics_in_profile));
                emptyScreenText.setText(context.getResources().getString(R.string.his_profile_empty_text));
                emptyScreenHeadline.setText(context.getResources().getString(R.string.his_profile_empty_title));

            }

            break;

        // HIS_FOLLOWERS and YOUR_FOLLOWERS produce identical content: the same icon and headline,
        // with the body text hidden.
        case HIS_FOLLOWERS:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.followers_2));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.followers_title));
            emptyScreenText.setVisibility(View.GONE);

            break;

        case YOUR_FOLLOWERS:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.followers_2));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.followers_title));
            emptyScreenText.setVisibility(View.GONE);

            break;

        case HIS_FOLLOWING:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.followers_1));
            // The capitalized username fills the format argument of the headline.
            emptyScreenHeadline.setText(context.getResources().getString(R.string.his_following_headline, username));
            emptyScreenText.setVisibility(View.GONE);

            break;

        case YOUR_FOLLOWING:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.followers_1));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.you_following));
            emptyScreenText.setVisibility(View.GONE);

            buttonText.setText(context.getResources().getString(R.string.find_people_to_follow));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ZenrilixUtils.callSearch(context);

                }
            });

            break;

        case NOTIFICATIONS:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_notification));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_notifications_title));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_notifications_text));

            break;

        // isCreateAlbum chooses between a prompt to share a newly created album and a prompt to
        // join it. Both branches hide the icon and show the button.
        case ALBUM_PAGE:
            emptyScreenIcon.setVisibility(View.GONE);

            if (isCreateAlbum) {
                emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_album_title));
                emptyScreenText.setText(context.getResources().getString(R.string.empty_album_text));
                buttonText.setText(context.getResources().getString(R.string.empty_album_action_text));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Guards against the album not yet being set when the user clicks.
                        if (album != null) {
                            ZenrilixUtils.showShareMenu(context, album, "after create", false);
                        }
                    }
                });
            } else {
                emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_album_title_join));
                emptyScreenText.setText(context.getResources().getString(R.string.empty_album_join_text));
                buttonText.setText(context.getResources().getString(R.string.empty_album_action_join_text));
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (album != null) {
                            ZenrilixUtils.joinAlbum("", false, album, context, "album page", null, "empty album page",
                                    null);
                        }

                    }
                });
            }
            break;
        case SEARCH_USER:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_one_found));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_search_title));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_search_users));
            break;

        case SEARCH_ALBUM:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_one_found));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_search_title));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_search_albums));
            break;

        case COMMENTS:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.empty_comments));

            emptyScreenText.setVisibility(View.GONE);
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_comments_title));
            break;

        case PASS_IT_ON:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_one_to_invite));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_pass_it_on_headline));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_pass_it_on_body));
            buttonText.setText(context.getResources().getString(R.string.empty_pass_it_on_action));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ZenrilixUtils.showInviteMenu(context, "pass it on");
                }
            });
            break;

        case FEED:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.updates_empty));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_feed_call_for_action));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_feed_headling));
            buttonText.setText(context.getResources().getString(R.string.go_to_explore));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //search tab
                    ZenrilixApplication.analytics.enterSearch("empty updates post");
    
                    ZenrilixUtils.callSearch(context);

                }
            });

            break;

        // The button is hidden explicitly, so stories never offer an action.
        case STORY:

            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.story_icon_big));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_stories));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_stories_headlines));
            actionButton.setVisibility(View.GONE);
            break;

        // Reuses the join label and the same joinAlbum call as the join branch of ALBUM_PAGE,
        // paired with the upload icon and the creator texts.
        case CREATOR:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upload_photos_empty));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.empty_creator_title));
            emptyScreenText.setText(context.getResources().getString(R.string.empty_creator_text));

            buttonText.setText(context.getResources().getString(R.string.empty_album_action_join_text));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (album != null) {
                        ZenrilixUtils.joinAlbum("", false, album, context, "album page", null, "empty album page", null);
                    }

                }
            });


            break;

        // Shows the upload icon with helper texts and hides the button.
        case ALBUM_HELPER:
            emptyScreenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.upload_photos_empty));
            emptyScreenHeadline.setText(context.getResources().getString(R.string.album_helper_title));
            emptyScreenText.setText(context.getResources().getString(R.string.album_helper_text));

            actionButton.setVisibility(View.GONE);
            break;


        default:
            break;
        }

    }

}
