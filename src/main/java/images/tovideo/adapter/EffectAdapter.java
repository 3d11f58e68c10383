/*
 * Shows one preview image per theme. A tap makes that theme current, resets the caller through
 * ResetTheme and blocks the screen with a progress dialog. The run_theme runnable then polls every
 * 100 ms on the adapter's handler until ImageCreatorService reports its images complete. It then
 * dismisses the dialog and starts the service again with the theme name as the "selected_theme"
 * extra. Theme state is written to the shared MyApplication instance.
 */
package images.tovideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltefen.maker.R;
import com.veltefen.maker.VideoMakerActivity;

import images.tovideo.ImageCreatorService;
import images.tovideo.application.MyApplication;
import images.tovideo.effects.THEMES;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of video themes
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    List<THEMES> list;
    private MyApplication application = MyApplication.getInstance();
    Context context;
    LayoutInflater inflater;
    ProgressDialog dialog_video;
    private ArrayList<String> arrayList;
    Handler handler = new Handler();

    // Polls until image creation is complete, then restarts the service with the chosen theme
    Runnable run_theme = new Runnable() {
        @Override
        public void run() {
            // Both conditions must hold; otherwise the runnable posts itself again after 100 ms,
            // so polling goes on until the service flag is set.
            if (ImageCreatorService.isImageComplate && dialog_video != null) {
                dialog_video.dismiss();
                Intent intent = new Intent(context, ImageCreatorService.class);
                intent.putExtra("selected_theme", application.getCurrentTheme());
                context.startService(intent);
            } else {
                handler.postDelayed(run_theme, 100);
            }
        }
    };

    ResetTheme listener;


    public EffectAdapter(Context context, List<THEMES> data, ResetTheme listener) {
        this.listener = listener;
        this.list = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        arrayList = application.getSelectedImages();
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_effect, parent, false);
        return new EffectViewHolder(view);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_effect;

        public EffectViewHolder(View view) {
            super(view);
            image_effect = (ImageView) view.findViewById(R.id.image_effect);
        }

    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, final int position) {

        final THEMES theme = list.get(position);

        // The theme supplies the drawable resource id for its preview.
        holder.image_effect.setImageDrawable(context.getResources().getDrawable(theme.getThemeDrawable()));

        holder.image_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picking a theme switches the editor's static menus back to the main edit menu.
                VideoMakerActivity.llEditMenu.setVisibility(View.VISIBLE);
                VideoMakerActivity.llSubMenu.setVisibility(View.GONE);

                // Earlier video images are cleared before the new theme is stored, and the theme
                // name is saved as a string through setCurrentTheme, which run_theme later puts in
                // the intent.
                application.videoImages.clear();
                application.selectedTheme = list.get(position);
                application.setCurrentTheme(application.selectedTheme.toString());
                if (listener != null)
                    listener.reset_theme();

                // The dialog cannot be cancelled, so it stays up until run_theme sees the images
                // complete and dismisses it.
                dialog_video = new ProgressDialog(context, R.style.AppDialogTheme);
                dialog_video.setIndeterminate(true);
                dialog_video.setCancelable(false);
                dialog_video.setMessage("Please wait, Progress is running....");
                dialog_video.show();

                handler.postDelayed(run_theme, 100);

            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Extends Serializable so an implementation can be passed wherever a Serializable value is
     * required.
     */
    public interface ResetTheme extends Serializable {
        void reset_theme();
    }

}
