/*
 * Shows the playlist of a music service in a dialog that cannot be cancelled, and lets the user
 * cycle its play order, talking to the service through the binder given to the constructor.
 * onCreate reads the current order and list from the binder, and a tap on the order icon writes
 * the next order back. A receiver registered in onStart and removed in onStop reloads the list
 * whenever the player broadcast arrives. Closing goes through dismiss, which notifies an optional
 * listener first.
 */
package com.cylario.software.customview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylario.software.adapter.ProgramListAdapter01;
import com.cylario.software.entity.ProgramInfo;
import com.cylario.software.jx.R;
import com.cylario.software.service.MusicService;

import java.util.ArrayList;

public class ProgramListDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Callback run from dismiss just before the dialog closes, so the owner can react to the
     * playlist going away.
     */
    public interface DissmissListener
    {
        public void onDissmiss();
    }

    public ProgramListDialog(Context context, MusicService.MyBinder binder)
    {
        super(context);
        mContext = context;
        this.binder = binder;
    }

    public ProgramListDialog(Context context, int theme, MusicService.MyBinder binder)
    {
        super(context, theme);
        mContext = context;
        this.binder = binder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Because it is not cancelable, neither back nor outside taps close it; the close area is
        // the way out, and it passes through dismiss and the listener.
        setCancelable(false);
        setContentView(R.layout.program_dialog);
        close = (RelativeLayout) findViewById(R.id.close);
        playOrderImg = (ImageView) findViewById(R.id.playOrderImg);
        playOrderText = (TextView) findViewById(R.id.playOrderText);
        programOrderImg = (ImageView) findViewById(R.id.programOrderImg);
        programOrderText = (TextView) findViewById(R.id.programOrderText);
        programList = (MyListView) findViewById(R.id.listView);

        // Maps the binder's order code to an icon and label: 0 is circular, 1 is in order, and any
        // other value is shown as random.
        int playOrder = binder.getPlayOrder();
        if (playOrder == 0)
        {
            playOrderImg.setBackgroundResource(R.drawable.circle_play);
            playOrderText.setText(R.string.circle_play);
        }
        else if (playOrder == 1)
        {
            playOrderImg.setBackgroundResource(R.drawable.order_play);
            playOrderText.setText(R.string.order_play);
        }
        else
        {
            playOrderImg.setBackgroundResource(R.drawable.random_play);
            playOrderText.setText(R.string.random_play);
        }
        close.setOnClickListener(this);
        playOrderImg.setOnClickListener(this);
        programOrderImg.setOnClickListener(this);

        ArrayList<ProgramInfo> programInfos = binder.getProgramList();
        // The adapter is created and bound only once; if it already exists, the new list is
        // swapped in and the view refreshed instead of binding a second adapter.
        if (listAdapter == null)
        {
            listAdapter = new ProgramListAdapter01(mContext, programInfos);
            programList.setAdapter(listAdapter);

            programList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                }
            });
        }
        else
        {
            listAdapter.setData(programInfos);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

    @Override
    public void dismiss()
    {
        // The listener runs before the base dismiss, while the dialog is still showing; with no
        // listener set the dialog simply closes.
        if (mDissmissListener != null)
        {
            mDissmissListener.onDissmiss();
        }
        super.dismiss();
    }

    public DissmissListener getDissmissListener()
    {
        return mDissmissListener;
    }

    public void setDissmissListener(DissmissListener dissmissListener)
    {
        this.mDissmissListener = dissmissListener;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.close:
            dismiss();
            break;

        case R.id.playOrderImg:
            // Each tap advances the order one step, 0 to 1 to 2 and back to 0, writing it to the
            // binder before updating the icon and label. An unexpected code such as 5 falls to the
            // last branch and resets to 0.
            int playOrder = binder.getPlayOrder();

            if (playOrder == 0)
            {
                binder.setPlayOrder(1);
                playOrderImg.setBackgroundResource(R.drawable.order_play);
                playOrderText.setText(R.string.order_play);
            }
            else if (playOrder == 1)
            {
                binder.setPlayOrder(2);
                playOrderImg.setBackgroundResource(R.drawable.random_play);
                playOrderText.setText(R.string.random_play);
            }
            else
            {
                binder.setPlayOrder(0);
                playOrderImg.setBackgroundResource(R.drawable.circle_play);
                playOrderText.setText(R.string.circle_play);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onStart()
    {
        // Registered here and unregistered in onStop, so the receiver is only live while the
        // dialog is started; the two calls must stay paired on the same context.
        IntentFilter filter = new IntentFilter("cylario.broadcast.audioplayer");
        mContext.registerReceiver(updateAudioplayerReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        mContext.unregisterReceiver(updateAudioplayerReceiver);
        super.onStop();
    }

    private MyListView programList;
    private Context mContext;
    private ProgramListAdapter01 listAdapter;
    private ImageView playOrderImg, programOrderImg;
    private TextView playOrderText, programOrderText;
    private MusicService.MyBinder binder;
    private DissmissListener mDissmissListener;
    private RelativeLayout close;
    /**
     * Runs for each broadcast with the player action and reloads the whole list from the binder,
     * relying on onCreate having already created listAdapter.
     */
    BroadcastReceiver updateAudioplayerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ArrayList<ProgramInfo> programInfos = binder.getProgramList();
            listAdapter.setData(programInfos);
            listAdapter.notifyDataSetChanged();
        }
    };
}
