package images.tovideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltefen.maker.R;

import images.tovideo.view.CustomTextView;

import java.util.ArrayList;

/**
 * Spinner adapter that shows a different layout for the closed spinner and for its dropdown list.
 */
public class SpinnerListAdapter extends BaseAdapter
{
    ArrayList<String> data = new ArrayList<>();
    LayoutInflater inflater;
    Context aContext;
    String prefixStr;
    public SpinnerListAdapter(Context ctx,String keyString)
    {
        aContext = ctx;
        if(aContext == null){
            Log.d("Acontext","aNull");
        }
        if(ctx == null){
            Log.d("context","cNull");
        }
        // This is the prefix that getTitle removes from every entry before showing it.
        prefixStr = keyString;
        inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    // Use this method to provide custom data to your adapter
    public void addall(ArrayList<String> files){
        // This replaces the whole list rather than appending to it.
        data.clear();
        data.addAll(files);
        notifyDataSetChanged();

    }
    // Currently returning number of data available on parent
    @Override
    public int getCount()
    {
        Log.d("Data Count",data.size()+"");
        return data.size();
    }
    // Given access to item of arraylist at specific position
    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }
    // We are not implementing Id to each item, rather we will use position as it id
    @Override
    public long getItemId(int position)
    {
        return position;
    }


    // Here we override getDropDownView method, so we can have a control over view hierarchy used for dropdown mode
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The tag tells the two layouts apart, so a view built by getView is never reused as a
        // dropdown row, and the other way round.
        if(convertView == null || !(convertView.getTag().toString().equals("DROPDOWN")))
        {
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        String title = getTitle(position);
        tv.setText(title);

        return convertView;
    }

    // Here we override getView method, so we can have a control over view for non-dropdown mode
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // This only reuses a view tagged NON_DROPDOWN, so a dropdown row is never shown as the
        // closed spinner.
        if(convertView == null || !(convertView.getTag().toString().equals("NON_DROPDOWN")))
        {
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
        CustomTextView tv = (CustomTextView) convertView.findViewById(R.id.tvSpHeader);
        String title = getTitle(position);
        tv.setText(title);
        return convertView;
    }


    private String getTitle(int position) {
        String fileName = data.get(position);
        // This strips prefixStr plus "_thumb_" and turns underscores into spaces, then upper-cases
        // the first letter. With prefixStr "frame", "frame_thumb_happy_day" becomes "Happy day".
        String displayName = fileName.replace(prefixStr+"_thumb_","").replace("_", " ");
        if(position >= 0 && position < data.size())
            return  displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
        else return "";
    }
}
