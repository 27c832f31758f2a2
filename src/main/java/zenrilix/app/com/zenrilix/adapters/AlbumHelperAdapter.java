/*
 * RecyclerView adapter for a mixed grid where each AlbumHelperItem's getType picks the row layout:
 * album chips, a date picker, an empty screen, a load-more row, or a photo thumbnail. Thumbnails
 * show selected, already-uploaded and GIF marks, and they report clicks by position to the
 * AlbumHelperInterface callback. The date picker and chips rows forward date navigation and "more
 * albums" requests to the same callback. The caller's item list, calendar and uploaded-file list
 * are stored by reference and read on every bind, so changes appear once the caller notifies the
 * adapter.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.AlbumHelperItem;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.listeneres.AlbumHelperInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class AlbumHelperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String CREATE_TAG = "create";
    private Context context;
    /**
     * Passed to the square-sizing call when each thumbnail holder is created, so a new value only
     * affects holders created afterwards.
     */
    public int numOfItems;
    private AlbumHelperInterface callback;
    private ArrayList<AlbumHelperItem> list;
    private Calendar calendar;
    /**
     * Full-image paths that mark a thumbnail as already uploaded. Matching is by exact string
     * equality.
     */
    private ArrayList<String> uploadedFiles;
    private boolean isFromNotifications = false;
    /**
     * The last chips holder that was bound, remembered so addNewChips can bind it again. It is
     * null until a chips row has been bound.
     */
    private AlbumChipsViewHolder albumsViewHolder;

    public AlbumHelperAdapter(Context context, ArrayList<AlbumHelperItem> list, int numOfItems,
                              boolean isFromNotifications, AlbumHelperInterface callback, Calendar calendar, ArrayList<String> uploadedFiles) {
        this.context = context;
        this.numOfItems = numOfItems;
        this.callback = callback;
        this.list = list;
        this.calendar = calendar;
        this.uploadedFiles = uploadedFiles;
        this.isFromNotifications = isFromNotifications;
    }

    /**
     * Replaces the calendar the date picker row reads. The shown date changes only when that row
     * is bound again.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }


    /**
     * One photo cell. Its layout is made square when the holder is created, using the context and
     * numOfItems.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout thumbLayout;
        public ImageView thumbnail;
        public FrameLayout frame;
        public ImageView selected_mark;
        public FrameLayout gifMark;
        public FrameLayout alreadyUploaded;

        public ThumbnailViewHolder(View itemView,Context context, int numOfItems) {
            super(itemView);
            thumbLayout = (RelativeLayout)itemView.findViewById(R.id.thumbLayout);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            frame = (FrameLayout)itemView.findViewById(R.id.frame);
            selected_mark = (ImageView)itemView.findViewById(R.id.selected_mark);
            BitmapUtils.changeImageViewToSquare(context, thumbLayout, numOfItems);
            gifMark = (FrameLayout) itemView.findViewById(R.id.gifMark);
            alreadyUploaded = (FrameLayout) itemView.findViewById(R.id.alreadyUploaded);
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout thumbLayout;
        public CameraViewHolder(View itemView, Context context, int numOfItems) {
            super(itemView);
            thumbLayout = (RelativeLayout)itemView.findViewById(R.id.thumbLayout);
            BitmapUtils.changeImageViewToSquare(context, thumbLayout, numOfItems);
        }
    }

    public class DatePickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView left_arrow;
        private ImageView right_arrow;
        private FontableTextView selectedDate;
        public DatePickerViewHolder(View itemView) {
            super(itemView);
            left_arrow = (ImageView)itemView.findViewById(R.id.left_arrow);
            right_arrow = (ImageView)itemView.findViewById(R.id.right_arrow);
            selectedDate = (FontableTextView)itemView.findViewById(R.id.selectedDate);
        }
    }

    /**
     * emptyScreen stays null here; setEmptyScreen fills it on each bind.
     */
    public class EmptyScreenViewHolder extends RecyclerView.ViewHolder {
        private EmptyScreensUtils emptyScreen;
        private RelativeLayout emptyLayout;
        public EmptyScreenViewHolder(View itemView) {
            super(itemView);
            emptyLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
        }

    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Holds the load-more label and progress bar that bindChips toggles between.
     */
    public class AlbumChipsViewHolder extends RecyclerView.ViewHolder {
        public AlbumChipsViewHolder(View itemView) {
            super(itemView);
            loadMore = (FontableTextView) itemView.findViewById(R.id.loadMore);
            loadProgress = (ProgressBar) itemView.findViewById(R.id.loadProgress);
        }
        FontableTextView loadMore;
        ProgressBar loadProgress;
    }

    @Override
    public int getItemCount() {
        // One row per list entry, and each entry supplies its own view type.
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view types: 1 album chips, 2 date picker, 3 empty screen, 4 load more, otherwise a thumbnail
        if(viewType == 2){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_picker_item, parent, false);
            return new DatePickerViewHolder(itemView);
        }else if(viewType == 1){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.albums_chip_item, parent, false);
            return new AlbumChipsViewHolder(itemView);
        }else if(viewType == 4){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
            return new LoadMoreViewHolder(itemView);
        }else if(viewType == 3){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_screens, parent, false);
            return new EmptyScreenViewHolder(itemView);
        } else {
            // Any view type outside 1 to 4 becomes a thumbnail holder, sized with the adapter's
            // context and numOfItems.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumb_item,parent,false);
            ThumbnailViewHolder vh = new ThumbnailViewHolder(view,context, numOfItems);
            return vh;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the list entry, so an entry bound as a thumbnail must have
        // a pic, because binding calls getPic on it.
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ThumbnailViewHolder){
            if(position%2 == 0){
                ((ThumbnailViewHolder)holder).thumbLayout.setPadding(5,5,5,5);
            }else{
                ((ThumbnailViewHolder)holder).thumbLayout.setPadding(5,5,5,5);
            }
            // Selection is read from the PhotoItem on every bind, so a toggled selection appears
            // only after the row is rebound.
            if(list.get(position).getPic().getIsSelected()){
                ((ThumbnailViewHolder)holder).frame.setVisibility(View.VISIBLE);
                ((ThumbnailViewHolder)holder).selected_mark.setVisibility(View.VISIBLE);
            }else{
                ((ThumbnailViewHolder)holder).frame.setVisibility(View.GONE);
                ((ThumbnailViewHolder)holder).selected_mark.setVisibility(View.GONE);
            }

            // A pic whose full image path is /a/b.jpg gets the mark only if uploadedFiles holds
            // exactly "/a/b.jpg".
            if(uploadedFiles.contains(list.get(position).getPic().getFullImage().getPath())){
                ((ThumbnailViewHolder)holder).alreadyUploaded.setVisibility(View.VISIBLE);
            }else{
                ((ThumbnailViewHolder)holder).alreadyUploaded.setVisibility(View.GONE);
            }

            ((ThumbnailViewHolder)holder).thumbLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String TAG = "zenrilix helper";
                    // Long press opens the full image. Returning true consumes the event, so the
                    // click listener does not also fire.
                    ZenrilixUtils.fullScreenImage(TAG, context, list.get(position).getPic().getFullImage());
                    return true;
                }
            });
            PhotoItem pic = list.get(position).getPic();
            if(ZenrilixUtils.isGif(pic.getFullImage().getPath())){
                ((ThumbnailViewHolder)holder).gifMark.setVisibility(View.VISIBLE);
            }else{
                ((ThumbnailViewHolder)holder).gifMark.setVisibility(View.GONE);
            }

            BitmapUtils.setImageFromPhotoItem(pic, ((ThumbnailViewHolder)holder).thumbnail, context, 200,true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when this row was bound.
                    callback.clickedOnPicture(position);
                }
            });

        }else if(holder instanceof EmptyScreenViewHolder) {
            EmptyScreenViewHolder vh = (EmptyScreenViewHolder) holder;
            setEmptyScreen(vh);
        }else if(holder instanceof DatePickerViewHolder) {
            DatePickerViewHolder vh = (DatePickerViewHolder) holder;
            // Calendar months are zero-based; setSelectedDate adds one for display.
            setSelectedDate(vh, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            vh.selectedDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.setNewDate();
                }
            });
            // currentCalendar is today at midnight. The right arrow shows only when the selected
            // date is before it, so yesterday shows the arrow and today hides it.
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            if(calendar.before(currentCalendar)){
                vh.right_arrow.setVisibility(View.VISIBLE);
            }else{
                vh.right_arrow.setVisibility(View.GONE);
            }

            vh.left_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.prevDate();
                }
            });
            vh.right_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.nextDate();
                }
            });
        }else if(holder instanceof AlbumChipsViewHolder) {
            // Normal binding passes the entry's own album list with fromPagination false;
            // addNewChips is the path that passes its caller's flag.
            bindChips((AlbumChipsViewHolder) holder, position, list.get(position).getAlbumsList(),false);

        }
    }

    /**
     * Binds the remembered chips holder again with new items. A chips row must already have been
     * bound, and position must be a valid index into the list.
     */
    public void addNewChips(ArrayList<FeedItem> items, int position, boolean fromPagination){
        bindChips(albumsViewHolder, position, items,fromPagination);

    }
    /**
     * The row's loading and more-albums state come from the list entry at position. It also stores
     * vh so addNewChips can reach it later.
     */
    public void bindChips(AlbumChipsViewHolder vh, int position, ArrayList<FeedItem> items, boolean fromPagination){
        albumsViewHolder = vh;


        // Sets the spinner from the loading flag. The check below decides the label's final
        // visibility.
        if(list.get(position).isLoadingAlbums()) {
            vh.loadProgress.setVisibility(View.VISIBLE);
            vh.loadMore.setVisibility(View.GONE);
        }else{
            vh.loadProgress.setVisibility(View.GONE);
            vh.loadMore.setVisibility(View.VISIBLE);
        }
        if(list.get(position).isGotMoreAlbums()){

            vh.loadMore.setVisibility(View.VISIBLE);
            vh.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to the spinner at once, before the callback starts loading more
                    // albums.
                    vh.loadMore.setVisibility(View.GONE);
                    vh.loadProgress.setVisibility(View.VISIBLE);
                    callback.moreAlbums();
                }
            });
        }else{
            vh.loadMore.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from keeping the click handler of an
            // earlier bind.
            vh.loadMore.setOnClickListener(null);
        }
    }

    private void setSelectedDate(DatePickerViewHolder holder,int year, int month, int dayOfMonth) {
        // Shown as day/month/year with the month shifted up by one. For example, dayOfMonth 7 and
        // month 0 give "7/1/" followed by the year.
        holder.selectedDate.setText(dayOfMonth+"/"+(month+1)+"/"+year);
    }

    private void setEmptyScreen(EmptyScreenViewHolder vh) {
        // Builds a new EmptyScreensUtils for this holder's layout on every bind and stores it on
        // the holder.
        vh.emptyScreen = new EmptyScreensUtils(vh.emptyLayout, 15, context);
        vh.emptyScreen.setScreen();
    }

}
