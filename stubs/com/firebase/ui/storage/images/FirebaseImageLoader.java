// Stand-in for FirebaseUI's FirebaseImageLoader (not served by any registry): a Glide loader that opens a StorageReference's path
// inside the local folder named by system property firebase.storage.dir (default stubs/data/storage).
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference ref, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(ref), new LocalFileFetcher(ref));
    }

    @Override
    public boolean handles(StorageReference ref) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        public Factory() {
        }

        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class LocalFileFetcher implements DataFetcher<InputStream> {

        private final StorageReference ref;
        private InputStream stream;

        LocalFileFetcher(StorageReference ref) {
            this.ref = ref;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            File dir = new File(System.getProperty("firebase.storage.dir", "stubs/data/storage"));
            try {
                // The stream is opened synchronously within loadData, so a missing file reaches
                // onLoadFailed at once, whereas FirebaseUI starts a Firebase Storage stream
                // download and reports when that task succeeds or fails.
                stream = new FileInputStream(new File(dir, ref.getPath()));
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // nothing left to release
                }
            }
        }

        /**
         * Cancelling does nothing in this stub, whereas FirebaseUI cancels its storage download
         * task while it is still in progress.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
