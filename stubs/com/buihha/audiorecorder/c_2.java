// Stand-in for the MP3 recorder (com.buihha.audiorecorder.c_2): records the microphone with the framework's
// AudioRecord into a file under external storage's AudioRecorder folder. No MP3 encoder is at hand, so the file is
// what its name says: 16 kHz mono 16-bit PCM in a WAV container (.wav), which MediaPlayer plays.
// b() starts, c() stops (IOException when nothing is recording or the file failed), a() is the last file,
// field a says a recording is running.
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class c_2 {
    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    /** 录音已开始 */
    public boolean a;

    private File file;
    private AudioRecord record;
    private Thread writer;
    private volatile boolean running;
    private volatile long dataLength;
    private volatile IOException writeError;

    /** 最近一次录音的文件 */
    public File a() {
        return file;
    }

    /** 开始录音；已在录音时不做任何事 */
    public void b() throws IOException {
        if (a) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minBuffer, 4096);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "AudioRecorder");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            recorder.release();
            throw new IOException("无法创建目录 " + dir);
        }
        final File target = new File(dir, System.currentTimeMillis() + ".wav");
        final OutputStream out = new FileOutputStream(target);
        out.write(new byte[HEADER_SIZE]);
        recorder.startRecording();
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.release();
            out.close();
            target.delete();
            return;
        }
        record = recorder;
        file = target;
        dataLength = 0;
        writeError = null;
        running = true;
        a = true;
        final AudioRecord source = recorder;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (running) {
                        int n = source.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                            dataLength += n;
                        } else if (n < 0) {
                            throw new IOException("录音读取失败: " + n);
                        } else {
                            Thread.sleep(10);
                        }
                    }
                } catch (IOException e) {
                    writeError = e;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        if (writeError == null) {
                            writeError = e;
                        }
                    }
                }
            }
        }, "AudioRecorder");
        writer.start();
    }

    /** 停止录音并写好 WAV 头 */
    public void c() throws IOException {
        if (!a) {
            throw new IOException("没有正在进行的录音");
        }
        a = false;
        running = false;
        record.stop();
        try {
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.release();
        record = null;
        writer = null;
        if (writeError != null) {
            throw writeError;
        }
        writeHeader(file, dataLength);
    }

    private static void writeHeader(File file, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.seek(0);
            raf.writeBytes("RIFF");
            raf.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
            raf.writeBytes("WAVEfmt ");
            raf.writeInt(Integer.reverseBytes(16));
            raf.writeShort(Short.reverseBytes((short) 1));   // PCM
            raf.writeShort(Short.reverseBytes((short) 1));   // 单声道
            raf.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            raf.writeInt(Integer.reverseBytes(byteRate));
            raf.writeShort(Short.reverseBytes((short) 2));   // 每帧字节数
            raf.writeShort(Short.reverseBytes((short) 16));  // 位深
            raf.writeBytes("data");
            raf.writeInt(Integer.reverseBytes((int) dataLength));
        } finally {
            raf.close();
        }
    }
}
