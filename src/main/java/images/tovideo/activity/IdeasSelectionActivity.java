/*
 * Shows a "Story Ideas" screen with three rows. inflateBottomView tags them "1" to "3", and a
 * shared click listener dispatches on that tag. Row 1 opens WeekMovieActivity. Rows 2 and 3 first
 * check connectivity, then pass a package name to startApplication. startApplication launches that
 * app's launcher activity if one is installed, and otherwise opens its store listing. A separate
 * dialog lists seven time ranges; its adapter turns the chosen row into start and end times held
 * in the sdate and edate fields. Choose sends those times as strings to InstaMovieMakerActivity.
 * Back always restarts MainActivity in a cleared task.
 */
package images.tovideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.veltefen.maker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import images.tovideo.ideas.InstaMovieMakerActivity;
import images.tovideo.ideas.WeekMovieActivity;
import images.tovideo.imagealbumselection.MainActivity;
import images.tovideo.utils.Utils;
import images.tovideo.view.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IdeasSelectionActivity extends Activity {
    /**
     * Each row is a LinearLayout whose first child is a LinearLayout holding an ImageView and then
     * a CustomTextView. inflateBottomView reads the children by these positions.
     */
    LinearLayout vWeekMovie, vLoveMovie, vAnniversaryMovie;
    ImageButton ivBtnBack, ivBtnNext;
    CustomTextView toolbarTitle;
    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_idea_selection);
        /** Loading Google AdMob*/
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        FindByID();
    }

    private void FindByID() {
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Story Ideas");
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        // This screen has no next step, so the next button is removed from layout.
        ivBtnNext.setVisibility(View.GONE);

        vWeekMovie = (LinearLayout) findViewById(R.id.vWeekMovie);
        vLoveMovie = (LinearLayout) findViewById(R.id.vLoveMovie);
        vAnniversaryMovie = (LinearLayout) findViewById(R.id.vAnniversaryMovie);

        // The numbers become the string tags that onclickIdeas parses to choose an action, so they
        // must stay 1, 2 and 3.
        inflateBottomView(vWeekMovie, 1, false);
        inflateBottomView(vLoveMovie, 2, false);
        inflateBottomView(vAnniversaryMovie, 3, false);


    }
    /**
     * Lists every activity that shows in the launcher and compares each package name to app,
     * ignoring case. The first match is launched. No match, or any exception while querying, opens
     * the store listing instead.
     */
    public void startApplication(String app) {
        try {
            final Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The list is raw, so each entry is cast back to ResolveInfo in the loop.
            final List pkgAppsList = getPackageManager().queryIntentActivities( main, 0);
            boolean isAllreadyInstalled = false;
            for (Object aPkgAppsList : pkgAppsList) {
                ResolveInfo info = (ResolveInfo) aPkgAppsList;
                if (info.activityInfo.packageName.equalsIgnoreCase(app)){
                    isAllreadyInstalled = true;
                    launchComponent(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                }
            }
            if (!isAllreadyInstalled)
                showInMarket(app);

        } catch (Exception e) {

            showInMarket(app);
        }
    }
    /**
     * Starts the given component as a new task. Every exception is caught here, so
     * startApplication treats the app as launched and does not fall back to the store.
     */
    private void launchComponent(String packageName, String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(packageName, name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String url = "https://play.google.com/store/apps/details?id="
                    + packageName;

        } catch (Exception e) {

        }
    }
    private void showInMarket(String app){
        // The market: scheme is tried first; it needs an installed store app to handle it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no store app on the device, the store's web page opens instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app));
            startActivity(intent);
        }
    }

    /**
     * Sets the tag and click listener for any number. Only 1, 2 and 3 also set an icon, a title
     * and a background. Row 1 gets a lighter grey (#f1f0f0) than rows 2 and 3 (#ebebeb).
     */
    private void inflateBottomView(LinearLayout view, int no, boolean isPreSelected) {
        view.setTag("" + no);
        view.setOnClickListener(onclickIdeas);
        LinearLayout ll_Child = (LinearLayout) view.getChildAt(0);
        ImageView iv_Drawable = (ImageView) ll_Child.getChildAt(0);
        CustomTextView ll_tv_Title = (CustomTextView) ll_Child.getChildAt(1);

        if (no == 1) {
            view.setBackgroundColor(Color.parseColor("#f1f0f0"));
            iv_Drawable.setBackgroundResource(R.drawable.ic_week_movie);
            ll_tv_Title.setText("Weekend Movie");

        } else if (no == 2){
            iv_Drawable.setBackgroundResource(R.drawable.ic_love_movie);
            ll_tv_Title.setText("Love Movie");
            view.setBackgroundColor(Color.parseColor("#ebebeb"));
        } else if (no == 3){
            view.setBackgroundColor(Color.parseColor("#ebebeb"));
            iv_Drawable.setBackgroundResource(R.drawable.ic_bday_movie);
            ll_tv_Title.setText("Anniversary Movie");
        }

    }
    View.OnClickListener onclickIdeas = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tags were stored as strings such as "2", so they are parsed back to int here. A view
            // with a tag outside 1 to 3 does nothing.
            int position = Integer.parseInt("" + view.getTag());

            if (position == 1) {
                Intent intent = new Intent(IdeasSelectionActivity.this, WeekMovieActivity.class);
                startActivity(intent);
            } else if (position == 2) {
                // Offline, only a toast shows, and neither the launch nor the store is tried.
                if (Utils.isInternetConnected(IdeasSelectionActivity.this)) {
                    startApplication("com.lovevideo.maker");
                } else {
                    Toast.makeText(IdeasSelectionActivity.this, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
                }
            } else if (position == 3) {
                if (Utils.isInternetConnected(IdeasSelectionActivity.this)){
                    startApplication("com.anniversaryvideo.maker");
                } else {
                    Toast.makeText(IdeasSelectionActivity.this, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Epoch milliseconds written by the option adapter's row clicks and read by Choose. Equal
     * values mean no date filter.
     */
    long sdate, edate;

    /**
     * Options must stay in this order, because the adapter's click handler maps positions 0 to 6
     * to these labels.
     */
    private void openFbOptionDialog(int type) {
        final Dialog dialog = new Dialog(this, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_choose_fbmonth);
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        param.copyFrom(window.getAttributes());
        ArrayList<String> mList = new ArrayList<>();
        mList.add("This Month");
        mList.add("Last Month");
        mList.add("Last 3 Month");
        mList.add("Last 6 Month");
        mList.add("Last 9 Month");
        mList.add("Past 12 Month");
        mList.add("All Time");

        ((ListView) dialog.findViewById(R.id.lvOption)).setAdapter(new listOptionAdapter(mList, dialog));

        // Both start at the current time until a row is clicked.
        sdate = System.currentTimeMillis();
        edate = System.currentTimeMillis();
        // Screens at least 720 px wide get a fixed 320 dp dialog. Narrower ones fill the width
        // with a margin given as a fraction of the screen width. For example, if dpToPx(8) returns
        // 12 on a 480 px screen, the margin is 0.025. The float cast keeps that division from
        // truncating to 0.
        if (Utils.getScreenWidth() >= 720) {
            param.width = Utils.dpToPx(320);
        } else {
            param.width = WindowManager.LayoutParams.FILL_PARENT;
            param.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
        }
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);
        CustomTextView tvCancel, tvChoose;
        tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        tvChoose = (CustomTextView) dialog.findViewById(R.id.tvChoose);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent onImageGridIntent = new Intent(IdeasSelectionActivity.this, InstaMovieMakerActivity.class);
                // Equal times send "all", and differing times send "conditional". Both values
                // always travel as decimal strings.
                if (sdate == edate) {
                    onImageGridIntent.putExtra("type", "all");
                } else {
                    onImageGridIntent.putExtra("type", "conditional");
                }
                onImageGridIntent.putExtra("sdate", "" + sdate);
                onImageGridIntent.putExtra("edate", "" + edate);
                startActivity(onImageGridIntent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK discards the current task, so MainActivity becomes the
        // only screen, whatever led here.
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Keeps its own copy of the labels and one selected row in selPosition, where -1 means none. A
     * row click writes the range into the activity's sdate and edate and redraws the list.
     */
    class listOptionAdapter extends BaseAdapter {
        ArrayList<String> data;

        public listOptionAdapter(ArrayList<String> mData, Dialog mdialog) {
            dialog = mdialog;
            data = new ArrayList<String>();
            data.addAll(mData);
            selPosition = -1;
        }

        int selPosition = -1;
        Dialog dialog;

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Taken from the activity's system services when the adapter is constructed.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered. Recycled rows reuse the
            // holder stored in their tag, so findViewById runs once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.dialog_row_chooserfb, null);
                holder.llList = (LinearLayout) convertView.findViewById(R.id.llList);
                holder.tvList = (CustomTextView) convertView.findViewById(R.id.tvList);
                holder.rbList = (RadioButton) convertView.findViewById(R.id.rbList);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvList.setText("" + data.get(position));
            // Set on every bind, because a recycled row may still show the checked state of
            // another position.
            if (selPosition == position) {
                holder.rbList.setChecked(true);
            } else {
                holder.rbList.setChecked(false);
            }
            // The listener goes on the whole row, not the radio button, and is replaced on every
            // bind so it captures this row's position.
            holder.llList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selPosition = position;
                    // Starts at the current time in the device's default time zone.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // "This Month": on 17 May, sdate is 1 May 00:00:00 and edate is 31 May
                    // 23:59:59. getActualMaximum gives the month's real length, for example 30 for
                    // April.
                    if (position == 0) {
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        sdate = cal.getTimeInMillis();
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        edate = cal.getTimeInMillis();
                    } else if (position == 1) {
                        // The month is stepped back before the day is set to 1. From 31 March, -1
                        // lands on the last day of February, then 1 February, and the end becomes
                        // 28 or 29 February.
                        cal.add(Calendar.MONTH, -1);
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        sdate = cal.getTimeInMillis();
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        edate = cal.getTimeInMillis();
                    } else if (position == 2) {
                        // The end is taken in the current month, then the calendar steps back
                        // for the start. In May the end is 31 May, and -2 puts the start on
                        // 1 March.
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        edate = cal.getTimeInMillis();
                        cal.add(Calendar.MONTH, -2);
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        sdate = cal.getTimeInMillis();
                    } else if (position == 3) {
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        edate = cal.getTimeInMillis();
                        // From May, -5 puts the start on 1 December of the previous year.
                        cal.add(Calendar.MONTH, -5);
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        sdate = cal.getTimeInMillis();
                    } else if (position == 4) {
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        edate = cal.getTimeInMillis();
                        // From May, -8 puts the start on 1 September of the previous year.
                        cal.add(Calendar.MONTH, -8);
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        sdate = cal.getTimeInMillis();
                    } else if (position == 5) {
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        edate = cal.getTimeInMillis();
                        // From May, -11 puts the start on 1 June of the previous year.
                        cal.add(Calendar.MONTH, -11);
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        sdate = cal.getTimeInMillis();
                    } else if (position == 6) {
                        // Both values come from the same instant, so they are equal and Choose
                        // sends "all".
                        sdate = cal.getTimeInMillis();
                        edate = cal.getTimeInMillis();
                    }
                    // Redraws the rows so that only the clicked row's radio button is checked.
                    notifyDataSetChanged();
                }
            });


            return convertView;
        }

        /**
         * Caches a row's three views so they are not looked up again when the row is recycled.
         */
        class ViewHolder {
            LinearLayout llList;
            CustomTextView tvList;
            RadioButton rbList;

        }
    }

    @Override
    protected void onDestroy() {
        // The keep-screen-on flag is cleared before the activity is torn down.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
