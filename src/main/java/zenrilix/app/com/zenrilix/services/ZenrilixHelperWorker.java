/*
 * A scheduled job that counts yesterday's gallery pictures not yet uploaded. It then posts a
 * notification with that count and a preview bitmap, or logs a no-new-images analytics event.
 * GalleryClass loads the pictures for the given date and calls nextPage, and that callback
 * schedules the next run and finishes the job. Upload history comes from the all-uploads path list
 * that UploadPostsService appends to.
 */
package zenrilix.app.com.zenrilix.services;

import android.graphics.Bitmap;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.fireBase.NotificationUtils;
import zenrilix.app.com.zenrilix.joinAlbum.GalleryClass;
import zenrilix.app.com.zenrilix.listeneres.GalleryListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class ZenrilixHelperWorker extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Steps back one day, then rebuilds the date from its day, month and year via
        // DateUtils.createDate. Example: a run on the 5th of a month uses the 4th; on the 1st,
        // Calendar rolls back into the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        calendar.add(Calendar.DATE, -1);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        Date yesterday = DateUtils.createDate(day, month, year, 0);
        // calendar is never reassigned, so the callback can capture it for the notification and
        // analytics labels.
        calendar.setTime(yesterday);

        new GalleryClass(new GalleryListener() {
            @Override
            public void nextPage(ArrayList<PhotoItem> pictures, int mediaCount, boolean isComplete) {
                // Counts pictures whose full-image path is not in the all-uploads list, and pic
                // ends as the last such picture. Example: 5 pictures with 2 already uploaded gives
                // totalPictures 3. With no upload history every picture counts, and pic stays the
                // first.
                if (pictures != null && pictures.size() > 0) {
                    int totalPictures = 0;
                    PhotoItem pic = pictures.get(0);

                    ArrayList<String> previousUploadsFullImage = PreferencesUtils.readAllUploads(getApplicationContext());
                    if (previousUploadsFullImage != null && previousUploadsFullImage.size() > 0) {
                        for (int i = 0; i < pictures.size(); i++) {
                            if (!previousUploadsFullImage.contains(pictures.get(i).getFullImage().getPath())) {
                                totalPictures++;
                                pic = pictures.get(i);
                            }
                        }
                    } else {
                        totalPictures = pictures.size();
                    }

                    if (totalPictures > 0) {
                        Bitmap bitmap = BitmapUtils.getBitmapFromPhotoItem(pic, getApplicationContext());
                        NotificationUtils.createANotificationAboutNewPicture(getApplicationContext(), calendar, totalPictures, bitmap);
                    } else {
                        ZenrilixApplication.analytics.noNewImages(DateUtils.calendarToString(calendar));
                    }
                } else {
                    ZenrilixApplication.analytics.noNewImages(DateUtils.calendarToString(calendar));
                }

                // Schedule the next helper run
                ZenrilixUtils.createWorkerTaskForHelper();
                // Passing false asks the dispatcher not to reschedule this job, so the next run
                // comes only from createWorkerTaskForHelper above.
                jobFinished(job, false);
            }
        }, getApplicationContext(), calendar.getTime());

        // jobFinished is called from the nextPage callback, so the job must be reported as still
        // running here.
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false; // Answers the question: "Should this job be retried?"
    }
}
