/*
 * Lists each folder under external storage that directly holds files with one of the audio or
 * video extensions, and opens FolderDetailActivity for a tapped folder. onCreateView builds the
 * toolbar and list, then calls loadFolders. On Android 6.0 and later without read permission,
 * loadFolders asks for it first; otherwise it starts FolderScanTask on the storage root. The task
 * walks the tree off the main thread, then copies its result into the static folders list the
 * adapter was built on. Track-change and rescan broadcasts reload the list after a 500 ms
 * debounce, and the Rescan button blocks the screen for six seconds before requesting a media
 * rescan.
 */
package com.melvora.audioplayer.screens.folder.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.model.MediaFolder;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.tracks.TracksCallback;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.folder.adapter.FolderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends Fragment {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] EXTENSIONS = {"mp3", "flac", "wav", "aac", "ogg", "mp4", "m4a", "mkv"};
    /**
     * Static, so one list is shared by every instance of this fragment and by FolderScanTask,
     * which refills it. The adapter is built on this same list, so each change here is followed by
     * notifyDataSetChanged.
     */
    public static ArrayList<MediaFolder> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private RecyclerView recyclerView;
    private File rootDirectory;
    private SMLToolbarView toolbarView;
    private Handler handler = new Handler();
    /**
     * Dialog of the latest rescan, kept in a field so onDestroy can dismiss it.
     */
    private ProgressDialog pd;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) {
                return;
            }
            // Debounce: each broadcast resets the timer, so a burst of broadcasts ends in one
            // loadFolders call 500 ms later. Only the calls posted here, under this receiver as
            // token, are cleared, so a pending rescan still closes its dialog.
            handler.removeCallbacksAndMessages(this);
            handler.postAtTime(new Runnable() {

                @Override
                public void run() {
                    loadFolders();
                }
            }, this, SystemClock.uptimeMillis() + 500);
        }
    };

    /**
     * Shows a non-cancelable dialog, waits 6000 ms, then requests a media rescan and closes the
     * dialog. Clearing every pending callback first also drops a debounced loadFolders and any
     * earlier rescan timer, so repeated taps leave a single timer running.
     */
    private void rescan() {
        pd = new ProgressDialog(getActivity(), R.style.MyProgressDialog);
        pd.setMessage("Scanning...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        if (handler == null) {
            handler = new Handler();
        }

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ReceiverUtils.Scanner.requestRescan(getContext());
                pd.cancel();
            }
        }, 6000);
    }

    private void setupToolbar(View rootView) {
        //Add left buttons
        List<ActionItem> leftMenuButtons = new ArrayList<>();
        // The list is emptied before the rescan. It is refilled only when loadFolders runs, which
        // this path does not call directly.
        leftMenuButtons.add(new ActionItem(1, "Rescan", R.drawable.ic_rescan, true, new ActionItem.OnItemClickListener() {

            @Override
            public void onClick(View v) {
                folders.clear();
                adapter.notifyDataSetChanged();
                rescan();
            }
        }));

        //Add right buttons
        List<ActionItem> rightMenuButtons = new ArrayList<>();
        //Create toolbar info
        ToolbarConfig toolbarInfo = new ToolbarConfig();
        toolbarInfo.setTitle(getString(R.string.folder));
        toolbarInfo.setLeftActions(leftMenuButtons);
        toolbarInfo.setRightActions(rightMenuButtons);

        // Init toolbar
        toolbarView = rootView.findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarInfo);
    }

    /**
     * On Android 6.0 and later without read permission, this requests it under code 7 and returns,
     * and onRequestPermissionsResult calls back here once it is granted. Otherwise it empties the
     * list at once, then scans rootDirectory in the background. The callback refreshes the adapter
     * after the shared list has been refilled.
     */
    private void loadFolders() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(PERMISSIONS, 7);
        } else {
            folders.clear();
            adapter.notifyDataSetChanged();

            FolderScanTask task = new FolderScanTask(new TracksCallback() {
                @Override
                public void onFoldersLoaded(ArrayList<MediaFolder> arrayList) {
                    adapter.notifyDataSetChanged();
                }
            });
            task.execute(new File[]{rootDirectory});
        }
    }

    AnalyticsHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReceiverUtils.registerReceiver(getContext(), receiver, "Intent.database.action.TrackChanged",
                "Intent.database.action.ReScan");

        // The scan root is the primary external storage directory, taken as an absolute path.
        rootDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        if (this.helper == null) {
            this.helper = new AnalyticsHelper(getContext());
        }
        this.helper.trackScreen(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);

        setupToolbar(view);
        adapter = new FolderAdapter(getActivity().getApplicationContext(), folders, R.layout.layout_folder_item, R.layout.layout_track_empty);
        recyclerView = view.findViewById(R.id.rvFolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Guards get(pos) while the list is empty, such as during a load that has just
                // cleared it.
                if (folders.size() > 0) {
                    Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
                    // MediaFolder travels as a Parcelable extra, so the detail screen gets its own
                    // copy of the folder.
                    intent.putExtra("kFolderlist", folders.get(pos));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        }));

        // The first load runs only after the adapter exists, because loadFolders notifies it
        // straight away.
        loadFolders();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(getContext(), receiver);
        // A rescan or load still pending would run without the screen; its dialog closes here.
        handler.removeCallbacksAndMessages(null);
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7:
                // A denied or cancelled request, which gives an empty grantResults, leaves the
                // list unloaded. Nothing asks again until loadFolders is next called.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFolders();
                }
                break;
        }
    }

    /**
     * Raw AsyncTask. The walk runs in doInBackground on a worker thread, and deliverResult runs in
     * onPostExecute on the main thread, so the static list is touched only on the main thread.
     */
    private static class FolderScanTask extends AsyncTask {

        private TracksCallback listener;

        public FolderScanTask(TracksCallback onFetchListener) {
            this.listener = onFetchListener;
        }

        /**
         * Depth-first walk that adds into arrayList in place and returns that same list, so
         * recursive results need no merging. A null directory, an unreadable one (listFiles
         * returns null) or an empty one adds nothing.
         */
        private ArrayList<MediaFolder> scanDirectory(File file, ArrayList<MediaFolder> arrayList) {
            File listFile[];

            if (file != null) {
                listFile = file.listFiles();

                if (listFile != null && listFile.length > 0) {
                    for (File currentFile : listFile) {
                        // Skips every entry whose path ends in Android, whether file or directory.
                        // For example, the storage root's Android folder is left out together with
                        // its whole subtree.
                        if (!currentFile.getPath().endsWith("Android")) {
                            if (currentFile.isDirectory()) {
                                scanDirectory(currentFile, arrayList);
                            } else {
                                addFolderOf(currentFile, arrayList);
                            }
                        }
                    }
                }
            }

            return arrayList;
        }

        /**
         * Per matching extension, this removes the earlier entry for the same parent folder and
         * appends a new one. The count carries on from the earlier entry's, so it counts the
         * folder's matching files. Example: a folder with three .mp3 files ends as one entry with
         * count 3, placed at the list's end.
         */
        private void addFolderOf(File currentFile, ArrayList<MediaFolder> arrayList) {
            MediaFolder folder = new MediaFolder();
            int count = 0;
            for (String extension : EXTENSIONS) {
                // The suffix test is case-sensitive and includes no dot, so a.MP3 is not counted.
                if (currentFile.getName().endsWith(extension)) {
                    // The parent path is cut at the last '/', the Android path separator. For
                    // example, /sdcard/Music/a.mp3 gives path /sdcard/Music and name Music.
                    String parentPath = currentFile.getPath().substring(0, currentFile.getPath().lastIndexOf("/"));
                    File parentFile = new File(parentPath);
                    folder.setName(parentFile.getName());
                    folder.setPath(parentFile.getPath());
                    // Replace any earlier entry for the same parent folder
                    for(int i = 0; i < arrayList.size(); i++) {
                        if(arrayList.get(i).getPath().equals(parentFile.getPath())) {
                            count = arrayList.get(i).count;
                            arrayList.remove(i);
                        }
                    }
                    count++;
                    folder.setCount(count);
                    arrayList.add(folder);
                }
            }
        }

        /**
         * Only the first root is scanned. Any further arguments are ignored.
         */
        protected ArrayList<MediaFolder> scanFiles(File... file) {
            ArrayList<MediaFolder> arrayList = new ArrayList<>();
            scanDirectory(file[0], arrayList);
            return arrayList;
        }

        /**
         * A non-null result is copied into the static list before the listener is called, so the
         * adapter sees the new folders when notified. The listener is cleared afterwards, so each
         * task delivers once and holds no callback after that.
         */
        protected void deliverResult(ArrayList<MediaFolder> arrayList) {
            super.onPostExecute(arrayList);

            if (this.listener != null) {
                if (arrayList != null) {
                    folders.clear();
                    folders.addAll(arrayList);
                    this.listener.onFoldersLoaded(folders);
                } else {
                    this.listener.onFoldersLoaded(null);
                }
            }
            this.listener = null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a File[], and as the Object... argument that array is passed
            // as-is. Params is therefore a File[] at runtime, and this cast holds.
            return scanFiles((File[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            deliverResult((ArrayList) obj);
        }
    }
}
