/*
 * Measures sound level from the microphone. onCreate starts recording at once if RECORD_AUDIO is
 * granted; otherwise it asks, and the permission callback starts recording. startRecord opens an 8
 * kHz mono 16-bit AudioRecord and starts a thread that reads a buffer, computes the level and
 * posts it to the UI. It then sleeps 100 ms. isRecording, cleared in onDestroy, is what ends that
 * thread.
 */
package com.tallatro.mockgps.utilsactivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallatro.mockgps.R;
import com.tallatro.net.Constants;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;

import java.util.Locale;

/**
 * Sound level meter: reads the microphone on a worker thread and shows the level in dB,
 * 10*log10 of the mean square of the 16-bit samples of each read.
 */
public class FenbeiActivity extends AppCompatActivity {

    /**
     * Sample rate in Hz; it also fixes the minimum buffer size requested below.
     */
    private static final int SAMPLE_RATE = 8000;
    private static final int REQUEST_RECORD = 1;

    LinearLayout back;
    TextView title;
    TextView tvDb;

    AudioRecord audioRecord;
    /**
     * volatile, because the UI thread clears it while the reading thread polls it.
     */
    volatile boolean isRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home lets a user without can_use in only while this plain key is still 0.
        SharedPreUtils.getInstance().putInt(Constants.TEST_FENBEI_TIME, 1);
        setContentView(R.layout.activity_fenbei);
        initView();
        title.setText("分贝测试");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        tvDb = findViewById(R.id.tv_1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD) {
            // An empty result array, such as when the request is dismissed, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                CommonUtils.showToast("需要录音权限才能测量分贝");
            }
        }
    }

    private void startRecord() {
        // Smallest buffer in bytes that the device accepts for this rate and format.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Recording starts before the flag is set, so the thread's first read already has audio to
        // return.
        audioRecord.startRecording();
        isRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bufferSize is in bytes, two per 16-bit sample.
                short[] buffer = new short[bufferSize / 2];
                while (isRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // read returns a sample count or a negative error code; only a positive count
                    // is measured.
                    if (read > 0) {
                        double sum = 0;
                        for (int i = 0; i < read; i++) {
                            // Each square fits in an int, at most 32768 × 32768 = 1073741824,
                            // before it is added to the double sum.
                            sum += buffer[i] * buffer[i];
                        }
                        // Silence gives log10(0) = -Infinity, shown as 0.
                        final double db = Math.max(0, 10 * Math.log10(sum / read));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvDb.setText(String.format(Locale.getDefault(), "%.1f dB", db));
                            }
                        });
                    }
                    try {
                        // Paces reads at about ten per second; an interrupt ends the loop the same
                        // way the flag does.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The reading thread stops and releases the recorder itself, so no read is cut off.
                audioRecord.stop();
                audioRecord.release();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the flag. The thread finishes its current read and sleep, then stops and
        // releases the recorder. With permission denied, no recorder or thread exists.
        isRecording = false;
    }
}
