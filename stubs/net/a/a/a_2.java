/*
 * Replacement for the video transcoder of the transcoder library the app uses (not served here),
 * under the obfuscated names the app uses: a() is the shared transcoder and a(in, out, format,
 * listener) writes an MP4 on a background thread. Video is re-encoded with MediaCodec at the
 * format's bitrate (same size, YUV 4:2:0 frames copied from decoder to encoder), or copied when
 * the format says so; audio is copied. Cancelling the Future stops it.
 */
package net.a.a;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.a.a.b.e;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Transcodes one source into an MP4 on a single daemon thread, and posts the listener's
 * completion, cancellation, failure and progress calls to the main thread; a() keeps one shared
 * instance. The public transcoder draws decoded video through a Surface and can re-encode audio
 * when its format strategy asks. This stub works differently in three ways: it asks the format
 * only for a video output, it copies raw YUV 4:2:0 planes from decoder images into encoder images,
 * and it always copies audio samples unchanged.
 */
public final class a_2 {

    private static final String TAG = "MediaTranscoder";
    private static final long TIMEOUT_US = 10000;
    private static final int DEFAULT_SAMPLE_SIZE = 1024 * 1024;

    private static a_2 instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler handler = new Handler(Looper.getMainLooper());

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public Future<Void> a(final FileDescriptor in, final String outPath, final e format, final g listener) {
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    transcode(in, outPath, format, listener);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a();
                        }
                    });
                } catch (InterruptedException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.b();
                        }
                    });
                } catch (final Exception e) {
                    Log.w(TAG, "transcode failed", e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(e);
                        }
                    });
                }
                return null;
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void transcode(FileDescriptor in, String outPath, e format, final g listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        List<Track> tracks = new ArrayList<Track>();
        try {
            extractor.setDataSource(in);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            long duration = -1;
            int sampleSize = DEFAULT_SAMPLE_SIZE;
            Map<Integer, Track> byIndex = new HashMap<Integer, Track>();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat input = extractor.getTrackFormat(i);
                String mime = input.getString(MediaFormat.KEY_MIME);
                Track track;
                if (mime != null && mime.startsWith("video/")) {
                    if (input.containsKey("rotation-degrees")) {
                        muxer.setOrientationHint(input.getInteger("rotation-degrees"));
                    }
                    MediaFormat output = format.videoFormat(input);
                    track = output == null ? new Track(input) : new VideoTrack(input, output);
                } else if (mime != null && mime.startsWith("audio/")) {
                    track = new Track(input);
                } else {
                    continue;
                }
                if (input.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, input.getLong(MediaFormat.KEY_DURATION));
                }
                if (input.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    sampleSize = Math.max(sampleSize, input.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                extractor.selectTrack(i);
                tracks.add(track);
                byIndex.put(i, track);
            }
            if (tracks.isEmpty()) {
                throw new IOException("no audio or video track");
            }
            Writer writer = new Writer(muxer, tracks.size());
            for (Track track : tracks) {
                track.start(writer);
            }

            ByteBuffer buffer = ByteBuffer.allocateDirect(sampleSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean extracted = false;
            double lastProgress = -2;
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                if (!extracted) {
                    int index = extractor.getSampleTrackIndex();
                    int fed = index < 0 ? -1 : byIndex.get(index).feed(extractor, buffer, info);
                    if (fed > 0) {
                        final double progress = duration > 0
                                ? Math.min(1.0, (double) extractor.getSampleTime() / duration) : -1;
                        if (progress - lastProgress >= 0.01 || (progress < 0 && lastProgress != progress)) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.a(progress);
                                }
                            });
                        }
                        if (!extractor.advance()) {
                            fed = -1;
                        }
                    }
                    if (fed < 0) {
                        extracted = true;
                        for (Track track : tracks) {
                            track.endOfInput();
                        }
                    }
                }
                boolean finished = extracted;
                for (Track track : tracks) {
                    track.drain();
                    finished &= track.isFinished();
                }
                if (finished) {
                    break;
                }
            }
            writer.finish();
        } finally {
            for (Track track : tracks) {
                track.release();
            }
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ex) {
                    Log.w(TAG, "muxer release", ex);
                }
            }
        }
    }

    /** Gives the muxer its tracks; samples wait until every track's format is known. */
    private static final class Writer {
        private final MediaMuxer muxer;
        private final Map<Track, Integer> muxerIndex = new HashMap<Track, Integer>();
        private final List<Object[]> waiting = new ArrayList<Object[]>();
        private int pendingFormats;
        private boolean started;

        Writer(MediaMuxer muxer, int trackCount) {
            this.muxer = muxer;
            this.pendingFormats = trackCount;
        }

        void setFormat(Track track, MediaFormat format) {
            muxerIndex.put(track, muxer.addTrack(format));
            if (--pendingFormats == 0) {
                muxer.start();
                started = true;
                for (Object[] sample : waiting) {
                    MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) sample[2];
                    muxer.writeSampleData(muxerIndex.get(sample[0]), ByteBuffer.wrap((byte[]) sample[1]), info);
                }
                waiting.clear();
            }
        }

        void write(Track track, ByteBuffer data, MediaCodec.BufferInfo info) {
            if (started) {
                muxer.writeSampleData(muxerIndex.get(track), data, info);
            } else {
                byte[] copy = new byte[info.size];
                data.position(info.offset);
                data.get(copy);
                MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                waiting.add(new Object[]{track, copy, copyInfo});
            }
        }

        void finish() throws IOException {
            if (!started) {
                throw new IOException("a track gave no output format");
            }
            muxer.stop();
        }
    }

    /** A track whose samples are copied as they are. */
    private static class Track {
        final MediaFormat input;
        Writer writer;
        boolean inputDone;

        Track(MediaFormat input) {
            this.input = input;
        }

        void start(Writer writer) throws IOException {
            this.writer = writer;
            writer.setFormat(this, input);
        }

        /** Takes the current sample: 1 taken, 0 not now, -1 no sample left. */
        int feed(MediaExtractor extractor, ByteBuffer buffer, MediaCodec.BufferInfo info) throws Exception {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return -1;
            }
            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, size, extractor.getSampleTime(), flags);
            writer.write(this, buffer, info);
            return 1;
        }

        void endOfInput() throws Exception {
            inputDone = true;
        }

        void drain() throws Exception {
        }

        boolean isFinished() {
            return inputDone;
        }

        void release() {
        }
    }

    /** A video track decoded and encoded again with the output format. */
    private static final class VideoTrack extends Track {
        private final MediaFormat output;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private MediaCodec decoder;
        private MediaCodec encoder;
        private boolean decoderDone;
        private boolean encoderDone;

        VideoTrack(MediaFormat input, MediaFormat output) {
            super(input);
            this.output = output;
        }

        @Override
        void start(Writer writer) throws IOException {
            this.writer = writer;
            encoder = MediaCodec.createEncoderByType(output.getString(MediaFormat.KEY_MIME));
            encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
            input.setInteger(MediaFormat.KEY_COLOR_FORMAT, output.getInteger(MediaFormat.KEY_COLOR_FORMAT));
            decoder.configure(input, null, null, 0);
            decoder.start();
        }

        @Override
        int feed(MediaExtractor extractor, ByteBuffer buffer, MediaCodec.BufferInfo unused) {
            int index = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return 0;
            }
            int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
            if (size < 0) {
                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
                return -1;
            }
            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            return 1;
        }

        @Override
        void endOfInput() throws Exception {
            if (inputDone) {
                return;
            }
            int index;
            while ((index = decoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain();
            }
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
        }

        @Override
        void drain() throws Exception {
            drainEncoder();
            if (decoderDone) {
                return;
            }
            int index = decoder.dequeueOutputBuffer(info, 0);
            if (index < 0) {
                return;
            }
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            long time = info.presentationTimeUs;
            if (info.size > 0) {
                Image frame = decoder.getOutputImage(index);
                int encoderIndex = dequeueEncoderInput();
                Image target = encoder.getInputImage(encoderIndex);
                int size = copy(frame, target);
                encoder.queueInputBuffer(encoderIndex, 0, size, time, 0);
            }
            decoder.releaseOutputBuffer(index, false);
            if (end) {
                decoderDone = true;
                encoder.queueInputBuffer(dequeueEncoderInput(), 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }

        private int dequeueEncoderInput() throws Exception {
            int index;
            while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                drainEncoder();
            }
            return index;
        }

        private void drainEncoder() {
            MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
            while (!encoderDone) {
                int index = encoder.dequeueOutputBuffer(out, 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    writer.setFormat(this, encoder.getOutputFormat());
                } else if (index >= 0) {
                    if ((out.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && out.size > 0) {
                        writer.write(this, encoder.getOutputBuffer(index), out);
                    }
                    encoderDone = (out.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(index, false);
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
            }
        }

        /** Copies the Y, U and V planes, whatever the strides; returns the bytes written. */
        private static int copy(Image from, Image to) {
            // The planes are copied pixel for pixel over the smaller of the two sizes, with no
            // scaling step. So when the output is smaller than the source, the frame is cropped to
            // the output's top-left corner, where the public transcoder's Surface path would scale
            // it.
            int width = Math.min(from.getWidth(), to.getWidth());
            int height = Math.min(from.getHeight(), to.getHeight());
            Image.Plane[] src = from.getPlanes();
            Image.Plane[] dst = to.getPlanes();
            for (int p = 0; p < 3; p++) {
                int w = p == 0 ? width : width / 2;
                int h = p == 0 ? height : height / 2;
                ByteBuffer s = src[p].getBuffer();
                ByteBuffer d = dst[p].getBuffer();
                int sRow = src[p].getRowStride();
                int sPix = src[p].getPixelStride();
                int dRow = dst[p].getRowStride();
                int dPix = dst[p].getPixelStride();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        d.put(y * dRow + x * dPix, s.get(y * sRow + x * sPix));
                    }
                }
            }
            return to.getWidth() * to.getHeight() * 3 / 2;
        }

        @Override
        boolean isFinished() {
            return encoderDone;
        }

        @Override
        void release() {
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        }
    }
}
