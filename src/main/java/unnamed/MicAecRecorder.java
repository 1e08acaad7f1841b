/*
 * Captures 16-bit PCM on its own thread, runs each 320-byte frame through echo handling, resamples
 * it to 44100 Hz and feeds it to an AAC encoder. The expected call order is constructor, then
 * startCapture() (which must set STATE_RECORDING before the thread starts, or run() exits at
 * once), then start(), then stopCapture(). The echo path only runs for 16000 Hz, 16-bit input. It
 * feeds WebRtcAec a delayed copy of frames this class itself returned earlier. It tracks how that
 * output reappears in the microphone by correlating against two 104-frame rings. It then ducks,
 * suppresses and frequency-shifts the frame it returns. Almost all fields are per-frame state that
 * only the recording thread updates.
 */
package unnamed;

import android.media.AudioRecord;
import android.os.SystemClock;
import android.util.Log;

import com.rennovex.quickshare.phone.controller.jni.WebRtcAec;
import com.rennovex.quickshare.phone.view.customView.AudioWaveView;

import java.util.Arrays;

/**
 * MicAecRecorder类，继承自Thread，用于启动录音过程，并且开启消除回音，然后将录音数据(pcm)编码成AAC格式的音频*/
public class MicAecRecorder extends Thread {

    /**
     * With 16000 Hz input, which the echo path requires, 160 samples make one 10 ms frame, so lags
     * counted in frames are multiplied by 10 for the millisecond values in the log.
     */
    public static final int SAMPLES_10MS = 160;
    public static final int FRAME_BYTES = SAMPLES_10MS * 2;        //每帧(10ms)字节数
    public static final int SAMPLE_RATE_HZ = 44100; //采样率
    public static final int LAG_NONE = 0;
    public static final int DELAY_HISTORY_MIN = 8;
    public static final int LAG_SEARCH_MAX = 100;
    public static final int LAG_LIMIT = 11;
    /**
     * Ring depth in frames: lags up to LAG_SEARCH_MAX (100) are still reachable. At lag 100,
     * correlation() can use only 104 - 100 + 1 = 5 of its 8 blocks.
     */
    public static final int RING_SIZE = 104;
    public static final int LAG_TOLERANCE = 8;
    public static final float SHIFT_GAIN_DEFAULT = 5.0f;
    public static final float CORR_LOW = 0.34f;
    // 强相关阈值
    public static final float CORR_HIGH = 0.45f;
    /**
     * CORR_MID and CORR_HIGH are also reused in updateErle() as energy-ratio thresholds, not only
     * as correlation thresholds.
     */
    public static final float CORR_MID = 0.25f;
    public static final int LAG_MIN_VALID = 20;
    public static final int DELAY_STEP = 10;
    public static final int VERIFY_BLOCKS = 400;
    public static final int RETRY_LAG_MARGIN = 20;
    public static final int LAG_MARGIN = 50;
    public static final int AEC_DELAY_MAX = 560;
    public static final int ADJUST_WAIT = 300;
    public static final int SHORT_WAIT = 200;
    public static final int BLOCK_HOLD_MS = 3000;
    /**
     * Integer.MIN_VALUE is the marker nErle and nErl take when the AEC reports no usable value.
     */
    public static final int NO_STAT = Integer.MIN_VALUE;
    public static final int SELF_LAG_MAX = 35;
    public static final int BUCKET_WIDTH = 5;
    public static final int LAG_HISTORY_SIZE = 150;
    public static final int MIN_MATCH_COUNT = 40;
    public static final int MIN_VOTES = 20;
    public static final int VOTE_PERCENT_MIN = 40;
    /**
     * -1 is the "none" marker that strongLag and retryLag are compared against.
     */
    public static final int NO_LAG = -1;
    public static final float BEST_CORR_MIN = 0.55f;
    public static final float GAIN_TARGET_LOW = 0.18f;
    public static final float GAIN_TARGET_MID = 0.32f;
    public static final float GAIN_TARGET_MIN = 0.08f;
    public static final float GAIN_STEP_FAST = 0.1f;
    public static final int STABLE_LIMIT = 30;
    public static final int UNSTABLE_LIMIT = 50;
    public static final int UNMATCH_LIMIT = 8;
    public static final int STABLE_MIN = 8;
    public static final int LAG_CONFIRM_COUNT = 4;
    public static final int CORR_FRAMES = 8;
    public static final long ENERGY_MIN = 500000L;
    public static final long ENERGY_MIN_REF = 8000L;
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RECORDING = 1;

    public int bufferSize = 0;//录音缓冲区大小
    public int inputRate;
    public int bitDepth;
    public int channels;
    /**
     * volatile because stopCapture() writes it from another thread while run() polls it once per
     * loop pass.
     */
    public volatile int recordingState;
    public AacAudioEncoder encoder;
    /**
     * volatile because stopCapture() may null it while run() takes a local snapshot each pass.
     */
    public volatile AudioRecord audioRecord;
    public String path;

    /**
     * Holds the frames processFrame() returned (the processed output), newest at refWriteIndex -
     * 1. It is both the far-end source for the AEC and the reference for delay search.
     */
    public final byte[][] refRing = new byte[RING_SIZE][FRAME_BYTES];
    /**
     * Holds the raw microphone frames given to processFrame(), aligned frame-for-frame with
     * refRing.
     */
    public final byte[][] outRing = new byte[RING_SIZE][FRAME_BYTES];
    public int outWriteIndex = 0;
    public int outCount = 0;
    public final byte[] readBuffer = new byte[FRAME_BYTES];
    /**
     * Never written, so it stays all zeros; it serves as a silent frame for the AEC reverse stream
     * and for saveFarFrame().
     */
    public final byte[] farFrame = new byte[FRAME_BYTES];
    public final byte[] outFrame = new byte[FRAME_BYTES];
    /**
     * Shifts by SHIFT_GAIN_DEFAULT Hz with a fixed 16000 Hz rate, matching the only input rate for
     * which processFrame() runs.
     */
    public final FrequencyShifter shifter =
            new FrequencyShifter(SHIFT_GAIN_DEFAULT, 16000);
    public int refWriteIndex = 0;
    public int refCount = 0;

    /**
     * Lag in frames at which the current input best matches earlier output. Starting at 11, it
     * only changes after four confirmations in updateDelay().
     */
    public int lagBlocks = LAG_LIMIT;
    public int lagCandidate = LAG_LIMIT;
    public int lagCandidateCount = 0;
    public int stableCount = 0;
    public float corrSmoothed = 0.0f;
    public float envSmoothed = 0.0f;
    /**
     * Frames of delay applied when picking the AEC reverse frame, as refAt(refDelayBlocks + 1).
     * updateRefDelay() moves it in steps of 10.
     */
    public int refDelayBlocks = 0;
    /**
     * Filled by WebRtcAec.getStats in the order delay, nErle, nErl.
     */
    public final int[] aecStats = new int[3];
    public int aecDelay = -1;
    public int nErle = Integer.MIN_VALUE;
    public int nErl = Integer.MIN_VALUE;
    public int unstableCount = 0;
    public int verifyLeft = 0;
    public int retryLag = -1;
    /**
     * Frames left during which updateRefDelay() may not step refDelayBlocks upward again.
     */
    public int blockTimer = 0;
    /**
     * Lag value picked by voteLag(), or -1 when there is none or it has aged past VERIFY_BLOCKS
     * calls.
     */
    public int strongLag = -1;
    public int strongAge = 0;
    public int strongMode = 0;
    /**
     * Smoothed ratio of energy after the AEC to energy before it, so lower means more was removed.
     * It is held at 0.5 or above by each reset.
     */
    public float erleGain = 1.0f;
    public int erleCount = 0;
    public int noSignalCount = 0;
    public boolean echoActive = false;
    public float selfLevel = 0.0f;
    public float bestCorr = 0.0f;
    public int bestLag = LAG_LIMIT;
    public int holdCount = 0;
    public int blockCount = 0;
    /**
     * Count of consecutive frames isLoud() accepted; six or more make processFrame() output
     * silence.
     */
    public int spyCount = 0;
    public int unmatchCount = 0;
    /**
     * Gain currently applied to the output, ramped toward a target each frame rather than jumping.
     */
    public float duckGain = GAIN_TARGET_LOW;
    public long lastLogMs = 0;
    public final int[] lagHistory = new int[LAG_HISTORY_SIZE];
    /**
     * 21 buckets of width 5 cover vote values 0 to 104. Votes stay below LAG_SEARCH_MAX, so they
     * fit.
     */
    public final int[] lagBuckets = new int[21];
    public int lagHistIndex = 0;
    public int lagHistFill = 0;
    public final Resampler resampler;
    public long lastCopyMs = 0;

    /**
     * Converts 16-bit little-endian mono PCM between rates with a 16-tap windowed-sinc
     * interpolator. Samples left over from one call are carried into the next, so output is
     * continuous across frames.
     */
    public static final class Resampler {
        public final double ratio;
        /**
         * Read position in input samples. It starts at HALF_WIDTH because buffer begins as 8 zero
         * samples of history.
         */
        public double position = 8.0;
        public static final int HALF_WIDTH = 8;
        public short[] buffer = new short[HALF_WIDTH];

        public Resampler(int inputRate, int outputRate) {
            // ratio is input samples per output sample, e.g. 16000 / 44100 ≈ 0.3628, so each input
            // sample yields about 2.76 output samples.
            ratio = inputRate / (double) outputRate;
        }

        /**
         * Prepends the carried samples, emits samples while a full right half-window exists, and
         * keeps history from floor(position) - 8 on. For example, on the first 160-sample frame at
         * 16000→44100 it emits about 419 samples and carries about 16 samples with position back
         * near 8.
         */
        public byte[] resample(byte[] input) {
            int inCount = input.length / 2;
            if (inCount == 0) {
                return new byte[0];
            }
            short[] merged = new short[buffer.length + inCount];
            System.arraycopy(buffer, 0, merged, 0, buffer.length);
            for (int i = 0; i < inCount; i++) {
                merged[buffer.length + i] = (short) (
                        (input[i * 2] & 0xff) | (input[i * 2 + 1] << 8));
            }
            int outLen = merged.length;
            // Upper bound on the output count. For the first frame above, (168 - 8) / 0.3628 + 2 ≈
            // 443, at least as many as the loop produces.
            int outCount = Math.max((int) ((outLen - position) / ratio) + 2, 0);
            byte[] output = new byte[outCount * 2];
            int written = 0;
            while (position + HALF_WIDTH < outLen) {
                int value = interpolate(merged, position);
                output[written++] = (byte) value;
                output[written++] = (byte) (value >> 8);
                position += ratio;
            }
            // Drops samples that no later window can reach. The loop stops with position + 8 at or
            // beyond the end, so at least 8 samples stay ahead of the next read point.
            int keep = Math.max(0, (int) position - HALF_WIDTH);
            short[] next = new short[outLen - keep];
            System.arraycopy(merged, keep, next, 0, next.length);
            buffer = next;
            position -= keep;
            byte[] result = new byte[written];
            System.arraycopy(output, 0, result, 0, written);
            return result;
        }

        /**
         * Hann-weighted sinc taps from base - 7 to base + 8. Dividing by the summed weights keeps
         * a constant input constant; taps outside the array are skipped.
         */
        public static int interpolate(short[] samples, double position) {
            int base = (int) Math.floor(position);
            double value = 0.0;
            double weight = 0.0;
            for (int i = -HALF_WIDTH + 1; i <= HALF_WIDTH; i++) {
                int index = base + i;
                if (index < 0 || index >= samples.length) {
                    continue;
                }
                double delta = index - position;
                double windowed = (0.5 + 0.5 * Math.cos(Math.PI * delta / HALF_WIDTH)) * sinc(delta);
                value += samples[index] * windowed;
                weight += windowed;
            }
            // Guards the division when every tap fell outside the array or the weights cancel.
            if (weight < 1e-6) {
                return 0;
            }
            value = value / weight;
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            return (int) Math.round(value);
        }

        /**
         * Normalised sinc, with the 0/0 limit at zero returned as 1.
         */
        public static double sinc(double value) {
            if (Math.abs(value) < 1e-6) {
                return 1.0;
            }
            double x = Math.PI * value;
            return Math.sin(x) / x;
        }
    }

    /**
     * Overwrites the oldest slot once the ring is full. refCount stops at 104, so refAt() can only
     * look back that far.
     */
    public final void pushRef(byte[] frame) {
        System.arraycopy(frame, 0, refRing[refWriteIndex], 0, FRAME_BYTES);
        refWriteIndex = (refWriteIndex + 1) % refRing.length;
        if (refCount < refRing.length) {
            refCount++;
        }
    }

    public final void pushOut(byte[] frame) {
        System.arraycopy(frame, 0, outRing[outWriteIndex], 0, FRAME_BYTES);
        outWriteIndex = (outWriteIndex + 1) % outRing.length;
        if (outCount < outRing.length) {
            outCount++;
        }
    }

    /**
     * lag 1 is the frame most recently pushed. For example, with refWriteIndex 0, lag 1 wraps to
     * slot 103. The returned array is the live ring slot, so a later pushRef() overwrites it.
     */
    public final byte[] refAt(int lag) {
        if (lag <= 0 || lag > refCount) {
            return null;
        }
        int index = refWriteIndex - lag;
        if (index < 0) {
            index += refRing.length;
        }
        return refRing[index];
    }

    public final byte[] outputAt(int lag) {
        if (lag <= 0 || lag > outCount) {
            return null;
        }
        int index = outWriteIndex - lag;
        if (index < 0) {
            index += outRing.length;
        }
        return outRing[index];
    }

    /**
     * Normalised cross-correlation between the current input plus up to 7 earlier inputs, and the
     * reference frames refLag frames further back. Every pair keeps the same lag. For example,
     * with outCount 3 it uses 4 blocks at reference lags refLag to refLag + 3. The result lies in
     * [-1, 1].
     */
    public final float correlation(byte[] output, int refLag) {
        long sum = 0;
        long energy1 = 0;
        long energy2 = 0;
        int blocks = 0;
        int maxBlocks = Math.min(7, outCount) + 1;
        // Shrinks the block count when the reference ring is too short. With refLag above
        // refCount, shift 0 finds no reference and the result is 0.
        if (refLag > 0 && refCount < refLag + maxBlocks - 1) {
            maxBlocks = Math.max(1, refCount - refLag + 1);
        }
        for (int shift = 0; shift < maxBlocks; shift++) {
            byte[] echo = shift == 0 ? output : outputAt(shift);
            byte[] ref = refAt(refLag + shift);
            if (echo == null || ref == null) {
                continue;
            }
            blocks++;
            for (int index = 0; index < FRAME_BYTES; index += 2) {
                int a = readSample(echo, index);
                int b = readSample(ref, index);
                sum += (long) a * b;
                energy1 += (long) a * a;
                energy2 += (long) b * b;
            }
        }
        // Each used block must carry at least ENERGY_MIN input energy and ENERGY_MIN_REF reference
        // energy on average, otherwise near-silence would give large, meaningless correlations.
        if (blocks == 0 || energy1 < ENERGY_MIN * blocks || energy2 < ENERGY_MIN_REF * blocks) {
            return 0.0f;
        }
        return (float) (sum / Math.sqrt((double) energy1 * energy2));
    }

    // 基于幅度包络的归一化相关系数（皮尔逊相关）
    public final float normalizedCorrelation(byte[] output, int refLag) {
        // Pearson correlation of absolute sample values over the same blocks as correlation(). It
        // needs at least one full 160-sample block and total energies above the thresholds. Only a
        // positive correlation is returned; anything else gives 0.
        int maxBlocks = Math.min(7, outCount) + 1;
        if (refLag > 0 && refCount < refLag + maxBlocks - 1) {
            maxBlocks = Math.max(1, refCount - refLag + 1);
        }
        long energy1 = 0;
        long energy2 = 0;
        long cross = 0;
        long sum1 = 0;
        long sum2 = 0;
        int samples = 0;
        for (int shift = 0; shift < maxBlocks; shift++) {
            byte[] echo = shift == 0 ? output : outputAt(shift);
            byte[] ref = refAt(refLag + shift);
            if (echo == null || ref == null) {
                continue;
            }
            for (int index = 0; index < FRAME_BYTES; index += 2) {
                long a = Math.abs(readSample(echo, index));
                long b = Math.abs(readSample(ref, index));
                cross += a * b;
                sum1 += a;
                sum2 += b;
                energy1 += a * a;
                energy2 += b * b;
                samples++;
            }
        }
        if (samples >= SAMPLES_10MS && energy1 >= ENERGY_MIN && energy2 >= ENERGY_MIN_REF) {
            double n = samples;
            double s1 = sum1;
            double s2 = sum2;
            double numerator = cross * n - s1 * s2;
            double variance1 = energy1 * n - s1 * s1;
            double variance2 = n * energy2 - s2 * s2;
            // A non-positive numerator or near-zero variance, as with a constant envelope, returns
            // 0 instead of dividing.
            if (!(numerator <= 0.0) && !(variance1 <= 1.0) && !(variance2 <= 1.0)) {
                return (float) (numerator / Math.sqrt(variance1 * variance2));
            }
        }
        return 0.0f;
    }

    // 麦克风输入与自身历史帧的相关性
    public final float selfCorrelation(byte[] input, int lag) {
        // Correlates the input with the input history in outRing at the given lag, which shows
        // whether the microphone is repeating itself rather than the output. Both sides must reach
        // ENERGY_MIN per block.
        int maxBlocks = Math.min(7, outCount) + 1;
        if (lag > 0 && outCount < lag + maxBlocks - 1) {
            maxBlocks = Math.max(1, outCount - lag + 1);
        }
        long sum = 0;
        long energy1 = 0;
        long energy2 = 0;
        int blocks = 0;
        for (int shift = 0; shift < maxBlocks; shift++) {
            byte[] current = shift == 0 ? input : outputAt(shift);
            byte[] past = outputAt(lag + shift);
            if (current == null || past == null) {
                continue;
            }
            blocks++;
            for (int index = 0; index < FRAME_BYTES; index += 2) {
                int a = readSample(current, index);
                int b = readSample(past, index);
                sum += (long) a * b;
                energy1 += (long) a * a;
                energy2 += (long) b * b;
            }
        }
        if (blocks != 0) {
            long threshold = blocks * ENERGY_MIN;
            if (energy1 >= threshold && energy2 >= threshold) {
                return (float) (sum / Math.sqrt((double) energy1 * energy2));
            }
        }
        return 0.0f;
    }

    public static int readSample(byte[] buffer, int position) {
        // Signed 16-bit little-endian: the low byte is masked and the high byte keeps its sign.
        return (short) ((buffer[position] & 0xff) | (buffer[position + 1] << 8));
    }

    /**
     * Only the first FRAME_BYTES bytes are scaled, and results are clamped to the 16-bit range
     * before being split back into bytes.
     */
    public static void scaleSamples(byte[] buffer, float gain) {
        for (int i = 0; i < FRAME_BYTES; i += 2) {
            float value = readSample(buffer, i) * gain;
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            buffer[i] = (byte) Math.round(value);
            buffer[i + 1] = (byte) (Math.round(value) >> 8);
        }
    }

    /**
     * True when the frame peaks at 12000 or more and the peak-to-RMS ratio is below 2.2. For
     * example, a sine of amplitude 20000 has RMS about 14142 and a ratio of about 1.41, so it
     * counts as loud.
     */
    public static boolean isLoud(byte[] buffer) {
        long energy = 0;
        int peak = 0;
        int samples = 0;
        for (int i = 0; i < buffer.length; i += 2) {
            int sample = readSample(buffer, i);
            energy += (long) sample * sample;
            int amp = Math.abs(sample);
            if (amp > peak) {
                peak = amp;
            }
            samples++;
        }
        if (peak < 12000 || energy <= 0 || samples == 0) {
            return false;
        }
        return (peak / Math.sqrt((double) energy / samples)) < 2.2;
    }

    public final void refreshStats() {
        // On failure all three values fall back to their "none" markers, so hasAecDelay() and
        // updateErle() ignore stale numbers.
        if (!WebRtcAec.getStats(aecStats)) {
            aecDelay = -1;
            nErle = Integer.MIN_VALUE;
            nErl = Integer.MIN_VALUE;
            return;
        }
        aecDelay = aecStats[0];
        // Values below -10 are treated as unavailable.
        nErle = aecStats[1] < -10 ? Integer.MIN_VALUE : aecStats[1];
        nErl = aecStats[2] < -10 ? Integer.MIN_VALUE : aecStats[2];
    }

    public final boolean hasAecDelay() {
        return aecDelay > 0 && aecDelay <= AEC_DELAY_MAX;
    }

    public final int strongLagMs() {
        // Returns 0 when no voted lag exists or it is 50 or less. Otherwise it subtracts 20 and
        // rounds down to a multiple of 10, e.g. strongLag 75 gives 50. The result is the ceiling
        // for refDelayBlocks.
        if (strongLag == -1 || strongLag <= LAG_MARGIN) {
            return 0;
        }
        int gap = strongLag - RETRY_LAG_MARGIN;
        return gap < 0 ? 0 : gap / 10 * 10;
    }

    public final void resetErle() {
        erleCount = 0;
        // The raised erleGain and zero count keep the aecGood and good tests in processFrame()
        // false until the AEC proves itself again.
        erleGain = Math.max(erleGain, 0.5f);
    }

    public final void updateRefDelay() {
        strongAge++;
        // A voted lag expires after 400 calls without a fresh vote.
        if (strongLag != -1 && strongAge > VERIFY_BLOCKS) {
            strongLag = -1;
            strongMode = 0;
        }
        if (blockTimer > 0) {
            blockTimer--;
        }
        boolean ok = hasAecDelay();
        // Verify phase after an upward step: success means a valid AEC delay at most retryLag - 50
        // (or 560 when retryLag is not positive). After 200 calls without success it steps back
        // down by 10 and blocks upward steps for 3000 calls.
        if (verifyLeft > 0) {
            int limit = retryLag > 0 ? retryLag - LAG_MARGIN : AEC_DELAY_MAX;
            if (ok && aecDelay <= limit) {
                verifyLeft = 0;
                unstableCount = 0;
                return;
            }
            verifyLeft--;
            if (verifyLeft == 0) {
                refDelayBlocks = Math.max(0, refDelayBlocks - DELAY_STEP);
                blockTimer = BLOCK_HOLD_MS;
                unstableCount = 0;
                resetErle();
            }
            return;
        }
        int strong = strongLagMs();
        // A voted lag caps refDelayBlocks immediately, e.g. refDelayBlocks 30 with strongLag 60
        // drops to 40.
        if (strongLag != -1 && refDelayBlocks > strong) {
            refDelayBlocks = strong;
            unstableCount = 0;
            resetErle();
            return;
        }
        if (ok) {
            unstableCount = 0;
            return;
        }
        unstableCount++;
        // Only after 300 consecutive calls without a valid AEC delay is the reverse delay moved.
        if (unstableCount < ADJUST_WAIT) {
            return;
        }
        // Steps toward the ceiling from above. Otherwise it steps up by 10 only if that stays
        // within the ceiling and no hold is active. For example, ceiling 70 with refDelayBlocks 0
        // moves to 10 and starts a 200-call verify.
        if (refDelayBlocks > strong) {
            refDelayBlocks = Math.max(0, refDelayBlocks - DELAY_STEP);
            unstableCount = 0;
            resetErle();
        } else if (blockTimer <= 0 && refDelayBlocks + DELAY_STEP <= strong) {
            retryLag = aecDelay;
            refDelayBlocks = refDelayBlocks + DELAY_STEP;
            verifyLeft = SHORT_WAIT;
            unstableCount = 0;
            resetErle();
        }
    }

    // public MicAecRecorder（）方法，MicAecRecorder类的构造方法，参数：dataPipe数据管道+音频源+采样率+声道配置+音频格式
    public MicAecRecorder(String dataPipe, int inputBufferSize, int sampleRate, int audioFormatBitDepth, int channelCount) {
        // The constructor does not start anything. It only sizes and creates the AudioRecord.
        this.path = dataPipe;
        this.inputRate = sampleRate;
        this.resampler = new Resampler(sampleRate, 44100);
        this.bitDepth = audioFormatBitDepth;
        this.channels = channelCount;

        // 第1步：计算录制时的音频缓冲区大小，用于后续录音数据存放
        // AudioRecord.getMinBufferSize()方法，用于返回AudioRecord实例创建时所需的最小缓冲区大小。
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, audioFormatBitDepth, channelCount);
        //进行一个空字符串拼接，拼接出minBufferSize的数值大小
        new StringBuilder().append("音频缓冲区大小：").append(minBufferSize);

        // 检查最小缓冲区大小，如果失败则不创建AudioRecord实例
        if (minBufferSize <= 0) {
            new StringBuilder().append("AudioRecord.getMinBufferSize 失败:").append(minBufferSize);
            // Leaving audioRecord null makes startCapture() return false.
            this.audioRecord = null;
            return;
        }

        // 第2步：创建AudioRecord实例
        this.bufferSize = Math.max(minBufferSize, 1280);
        // inputBufferSize is passed as AudioRecord's first argument, the audio source. The next
        // three arguments go in the same order as to getMinBufferSize, with a buffer of at least
        // 1280 bytes.
        this.audioRecord = new AudioRecord(inputBufferSize, sampleRate, audioFormatBitDepth, channelCount, this.bufferSize);
    }

    public boolean startCapture() {
        if (audioRecord == null) {
            return false;
        }

        // Check AudioRecord instance with state
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // AudioRecord instance is not initialized successfully and then reset this mAudioRecord instance
            audioRecord.release();
            // Clearing the field lets later calls see the failure without touching the released
            // instance.
            audioRecord = null;
            bufferSize = 0;
            return false; // creating a AudioRecord instance is failed;
        }

        // AudioRecord instance is initialized successfully and then start recording
        recordingState = STATE_STOPPED;
        try {
            if (audioRecord != null) {
                // start capturing the audio
                audioRecord.startRecording();
                // Must be set before the thread starts, since run() only loops while this value is
                // STATE_RECORDING.
                recordingState = STATE_RECORDING;
                return true;    // recording is successfully started
            }
        } catch (IllegalStateException e) {
            new StringBuilder().append("IllegalStateException:").append(e);
        }

        return false;
    }

    /**
     * Runs on the recording thread, at most once per 50 ms, so the UI is not flooded with 100
     * frames a second.
     */
    public final void dispatchWave(byte[] data) {
        long now = SystemClock.uptimeMillis();
        if (now - lastCopyMs < 50) {
            return;
        }
        lastCopyMs = now;
        // The copy is needed because the caller's buffer is refilled or reused on the next frame,
        // while the posted runnable reads it later on the UI thread.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        postWave(CastDialog.leftWaveView, copy);
        postWave(CastDialog.rightWaveView, copy);
    }

    /**
     * The frame is handled in a fixed order: feed the AEC, refresh stats, track the delay, update
     * echo estimates, pick and ramp a gain, then build the output. Because processFrame() returns
     * the shared outFrame, callers must use or copy it before the next call.
     */
    public final byte[] processFrame(byte[] input) {
        // The reverse frame is the output from refDelayBlocks frames before the newest one. When
        // the ring is too short, silence is used instead.
        byte[] farFrame = refAt(refDelayBlocks + 1);
        WebRtcAec.processReverse(farFrame != null ? farFrame : this.farFrame);
        byte[] processed = WebRtcAec.processStream(input);

        // Falls back to the raw input when the AEC returns nothing or a frame of another size.
        byte[] farEnd = (processed != null && processed.length == FRAME_BYTES)
                ? processed : input;

        refreshStats();

        float corr = 0;
        float env = 0;
        // Delay tracking and correlation start only once 8 reference frames exist; before that
        // corr and env stay 0.
        if (refCount >= DELAY_HISTORY_MIN) {
            updateDelay(input);
            // Caps the lag so correlation() has a reference frame to pair with.
            int ref = Math.min(lagBlocks, refCount);
            corr = correlation(input, ref);
            env = normalizedCorrelation(input, ref);
        }

        updateErle(input, farEnd);

        float absCorr = Math.abs(corr);
        // holdCount is cleared on weak correlation and counts down on strong correlation.
        // updateDelay() reloads it to 40 when the current lag is confirmed.
        if (absCorr < 0.3f) {
            holdCount = 0;
        } else if (holdCount > 0) {
            holdCount--;
        }
        // Exponential smoothing with factor 0.35, e.g. corrSmoothed 0 and corr 0.6 give 0.21.
        corrSmoothed += (corr - corrSmoothed) * 0.35f;
        envSmoothed += (env - envSmoothed) * 0.35f;

        blockCount++;
        boolean loud = isLoud(input);
        if (loud) {
            spyCount++;
        } else {
            spyCount = 0;
        }
        // Six consecutive loud frames, about 60 ms at 16000 Hz, switch the output to silence and
        // reset the AEC quality estimate.
        boolean spy = spyCount >= 6;
        updateRefDelay();

        // When the best searched lag is within 8 frames of the tracked lag, the search result may
        // stand in for a weaker current correlation.
        boolean synced = Math.abs(bestLag - lagBlocks) <= LAG_TOLERANCE;
        if (synced) {
            absCorr = Math.max(absCorr, bestCorr);
        }
        // aecGood needs a smoothed ratio of 0.1 or less held over at least 50 counts. good needs
        // at least 0.25 over 30.
        boolean aecGood = erleGain <= 0.1f && erleCount >= UNSTABLE_LIMIT;
        boolean good = erleGain <= 0.25f && erleCount >= STABLE_LIMIT;
        boolean high = synced && corr >= CORR_HIGH && aecGood && stableCount >= STABLE_MIN;
        boolean active = refCount >= DELAY_HISTORY_MIN;
        boolean match = synced && absCorr >= CORR_HIGH;

        // Counts frames where some lag correlates strongly but the tracked lag does not. Eight in
        // a row force the lowest gain.
        if (active && bestCorr >= BEST_CORR_MIN && !match) {
            unmatchCount++;
        } else {
            unmatchCount = 0;
        }

        if (spy) {
            erleCount = 0;
            erleGain = Math.max(erleGain, 0.5f);
        }

        float gain;
        // Targets are chosen in priority order: the lowest gain 0.08 for loudness or persistent
        // mismatch, full gain 1.0 for strong matched echo with a working AEC, then 0.32, and
        // otherwise 0.18.
        if (spy || unmatchCount >= UNMATCH_LIMIT && bestCorr >= BEST_CORR_MIN) {
            gain = GAIN_TARGET_MIN;
        } else if (high) {
            gain = 1.0f;
        } else if (active && good && synced && absCorr >= CORR_LOW) {
            gain = GAIN_TARGET_MID;
        } else {
            gain = GAIN_TARGET_LOW;
        }
        // The gain falls by 0.1 per frame and rises by 0.04. For example, 1.0 reaches 0.08 in 10
        // frames, while 0.18 needs 21 frames to climb back to 1.0.
        float step = duckGain > gain ? GAIN_STEP_FAST : 0.04f;
        if (duckGain < gain) {
            duckGain = Math.min(gain, duckGain + step);
        } else if (duckGain > gain) {
            duckGain = Math.max(gain, duckGain - step);
        }

        if (spy) {
            Arrays.fill(outFrame, (byte) 0);
        } else {
            System.arraycopy(farEnd, 0, outFrame, 0, FRAME_BYTES);
            // Envelope suppression uses the smoothed envelope correlation, so it reacts more
            // slowly than the ducking gain.
            applySuppression(outFrame, envSmoothed);
            if (duckGain < 0.99f) {
                scaleSamples(outFrame, duckGain);
            }
            // The shifter keeps its phase and filter history across frames, so skipping it on
            // silent frames only pauses, not resets, its state.
            shifter.process(outFrame);
        }
        // The returned frame is what later becomes the reference, and the raw input is what later
        // becomes the self and correlation history; both rings advance together once per frame.
        pushRef(outFrame);
        pushOut(input);
        logStatus(spy);
        return outFrame;
    }

    // 根据AEC前后能量比估算回声抑制效果
    public final void updateErle(byte[] input, byte[] processed) {
        // When updateDelay() saw no echo, erleCount is run down by one every 10 frames once more
        // than 100 idle frames have passed. The estimate fades after long silence.
        if (!echoActive) {
            int count = ++noSignalCount;
            if (count > 100 && count % 10 == 0 && erleCount > 0) {
                erleCount--;
                if (erleCount == 0) {
                    erleGain = Math.max(erleGain, 0.5f);
                }
            }
            return;
        }
        noSignalCount = 0;
        long inputEnergy = 0;
        long outputEnergy = 0;
        for (int i = 0; i < FRAME_BYTES; i += 2) {
            long in = readSample(input, i);
            long out = readSample(processed, i);
            inputEnergy += in * in;
            outputEnergy += out * out;
        }
        // Frames quieter than ENERGY_MIN leave the estimate untouched.
        if (inputEnergy < ENERGY_MIN) {
            return;
        }
        float ratio = Math.min(2.0f, (float) ((double) outputEnergy / inputEnergy));
        if (nErle != Integer.MIN_VALUE && nErle > 0) {
            // A positive AEC-reported nErle also caps the ratio, e.g. nErle 10 dB allows at most
            // 0.1.
            ratio = Math.min(ratio, (float) Math.pow(10.0, -nErle / 10.0));
        }
        erleGain += (ratio - erleGain) * 0.1f;
        // erleCount climbs by 1 up to 80 when at most 0.25 of the energy remains, drops by 2 at
        // 0.45 or more, and by 1 in between.
        if (ratio <= CORR_MID) {
            if (erleCount < 80) {
                erleCount++;
            }
        } else if (ratio >= CORR_HIGH) {
            erleCount = Math.max(0, erleCount - 2);
        } else if (erleCount > 0) {
            erleCount--;
        }
    }

    // 搜索参考信号与麦克风输入之间的最佳延迟
    public final void updateDelay(byte[] input) {
        // Runs on every other frame, because blockCount is even before processFrame() increments
        // it, which halves the cost of the 8-to-100 lag search.
        int count = refCount;
        if (count < DELAY_HISTORY_MIN || blockCount % 2 != 0) {
            return;
        }
        int maxLag = Math.min(LAG_SEARCH_MAX, count);
        int best = lagBlocks;
        float self = 0.0f;
        float bestValue = 0.0f;
        float current = 0.0f;
        // Exhaustive search over |correlation|, remembering the value at the tracked lag as well
        // as the maximum.
        for (int lag = DELAY_HISTORY_MIN; lag <= maxLag; lag++) {
            float value = Math.abs(correlation(input, lag));
            if (lag == lagBlocks) {
                current = value;
            }
            if (value > bestValue) {
                best = lag;
                bestValue = value;
            }
        }
        bestCorr = bestValue;
        bestLag = best;
        if (best <= outCount) {
            self = Math.abs(selfCorrelation(input, best));
        }
        selfLevel += (self - selfLevel) * 0.35f;
        // A match is treated as the microphone repeating itself when the best lag is under 35 and
        // the self-correlation at that lag is at least 0.28 and within 0.05 of the best value.
        // Such a match casts a zero vote.
        voteLag(best, bestValue, best < SELF_LAG_MAX && self >= 0.28f && self + 0.05f >= bestValue, maxLag);
        // Echo counts as present when some lag reaches 0.25 and the self-repetition test above
        // fails; unlike the vote, this ignores the lag bound.
        echoActive = bestValue >= CORR_MID && (!(self >= 0.28f) || !(self + 0.05f >= bestValue));
        if (current >= CORR_HIGH) {
            if (stableCount < STABLE_LIMIT) {
                stableCount++;
            }
        } else if (stableCount > 0) {
            stableCount--;
        }
        boolean near = Math.abs(best - lagBlocks) <= LAG_TOLERANCE;
        // A strong current lag is kept, and hold is set to 40, when the best lag is near it or
        // beats it by less than 0.12. A weaker lag of 0.35 is kept while hold lasts.
        if (current >= 0.5f && (near || bestValue < 0.12f + current)) {
            holdCount = MIN_MATCH_COUNT;
            lagCandidateCount = 0;
            lagCandidate = lagBlocks;
            return;
        }
        if (holdCount > 0 && current >= 0.35f && near && bestValue < 0.1f + current) {
            lagCandidateCount = 0;
            lagCandidate = lagBlocks;
            return;
        }
        // A switch needs a distant best lag of at least 0.45 that beats the current one by more
        // than 0.15. That must recur within 8 frames of the same candidate four times, about 8
        // frames at one search per two.
        if (Math.abs(best - lagBlocks) > LAG_TOLERANCE && bestValue >= CORR_HIGH && bestValue > current + 0.15f) {
            if (Math.abs(best - lagCandidate) <= LAG_TOLERANCE) {
                lagCandidateCount++;
            } else {
                lagCandidate = best;
                lagCandidateCount = 1;
            }
            if (lagCandidateCount >= LAG_CONFIRM_COUNT) {
                lagBlocks = lagCandidate;
                stableCount = 0;
                holdCount = 0;
                lagCandidateCount = 0;
                erleCount = 0;
                erleGain = Math.max(erleGain, 0.5f);
            }
        } else {
            lagCandidateCount = 0;
            lagCandidate = lagBlocks;
        }
    }

    // 统计最近的强相关延迟，按5帧分桶投票得出主延迟
    public final void voteLag(int lag, float corr, boolean self, int maxLag) {
        // Records 0 instead of the lag when the match was self-repetition, weaker than 0.45, below
        // 20, or at the search limit. Zeros take up history slots but never vote.
        int vote = self || !(corr >= CORR_HIGH) || lag < LAG_MIN_VALID || lag >= maxLag ? 0 : lag;
        lagHistory[lagHistIndex] = vote;
        if (++lagHistIndex == lagHistory.length) {
            lagHistIndex = 0;
        }
        if (lagHistFill < lagHistory.length) {
            lagHistFill++;
        }
        // Needs at least 40 recorded searches and 20 real votes before a result is produced.
        if (lagHistFill < MIN_MATCH_COUNT) {
            return;
        }
        Arrays.fill(lagBuckets, 0);
        int votes = 0;
        for (int i = 0; i < lagHistFill; i++) {
            int value = lagHistory[i];
            if (value >= LAG_MIN_VALID) {
                lagBuckets[value / BUCKET_WIDTH]++;
                votes++;
            }
        }
        if (votes < MIN_VOTES) {
            return;
        }
        int peakIndex = 0;
        int peakCount = 0;
        for (int i = 0; i < lagBuckets.length; i++) {
            if (lagBuckets[i] > peakCount) {
                peakIndex = i;
                peakCount = lagBuckets[i];
            }
        }
        // If the left neighbour bucket has at least half the peak count, the lower edge of that
        // neighbour is used. For example, votes 50 with buckets 8, 9 and 10 holding 12, 20 and 3
        // give lag 40, score 3500, which passes 50 * 40 = 2000, and mode 70.
        int lagValue = peakIndex * BUCKET_WIDTH;
        if (peakIndex > 0) {
            int previous = lagBuckets[peakIndex - 1];
            if (previous * 2 >= peakCount) {
                lagValue = (peakIndex - 1) * BUCKET_WIDTH;
            }
            peakCount += previous;
        }
        int next = peakIndex + 1;
        int score = (next < lagBuckets.length ? peakCount + lagBuckets[next] : peakCount) * 100;
        if (score < votes * VOTE_PERCENT_MIN) {
            return;
        }
        strongLag = lagValue;
        strongAge = 0;
        strongMode = score / votes;
    }
    
    public final void logStatus(boolean spy) {
        long now = SystemClock.uptimeMillis();
        // Logs at most once every 2 s of uptime. Missing AEC values are printed as -99.
        if (now - lastLogMs < 2000L) {
            return;
        }
        lastLogMs = now;
        Log.i("MicAec", "lagMs=" + lagBlocks * DELAY_STEP
                + " corr=" + Math.round(corrSmoothed * 100)
                + " env=" + Math.round(envSmoothed * 100)
                + " stable=" + stableCount
                + " aec=" + Math.round(erleGain * 100)
                + " erle=" + toDecibels(erleGain)
                + " erleN=" + erleCount
                + " self=" + Math.round(selfLevel * 100)
                + " aecDelay=" + aecDelay
                + " nErle=" + (nErle == Integer.MIN_VALUE ? -99 : nErle)
                + " nErl=" + (nErl == Integer.MIN_VALUE ? -99 : nErl)
                + " refDelayMs=" + refDelayBlocks * DELAY_STEP
                + " verify=" + verifyLeft
                + " block=" + blockTimer
                + " strongMinMs=" + (strongLag != -1 ? strongLag * DELAY_STEP : -1)
                + " mode=" + strongMode
                + " best=" + Math.round(bestCorr * 100)
                + " bestAt=" + bestLag * DELAY_STEP
                + " hold=" + holdCount
                + " keep=" + Math.round(duckGain * 100)
                + " unmatch=" + unmatchCount
                + " howl=" + spy);
    }

    /**
     * Converts the remaining-energy ratio to dB of reduction, e.g. 0.1 gives 10. Ratios at or
     * below 0.001 report a 30 dB cap instead of risking log of zero.
     */
    public static int toDecibels(float gain) {
        if (gain <= 0.001f) {
            return 30;
        }
        return (int) Math.round(Math.log10(gain) * -10.0);
    }

    /**
     * No change at correlation 0.34 or below. Attenuation then grows linearly to a gain of 0.18 at
     * 0.74 and above, e.g. 0.54 gives ratio 0.5 and gain 0.59.
     */
    public static void applySuppression(byte[] buffer, float correlation) {
        if (correlation <= 0.34f) {
            return;
        }
        float ratio = Math.min(1f, (correlation - 0.34f) / 0.40f);
        float gain = 1f - ratio * 0.82f;
        for (int i = 0; i < FRAME_BYTES; i += 2) {
            float value = readSample(buffer, i) * gain;
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            int out = Math.round(value);
            buffer[i] = (byte) out;
            buffer[i + 1] = (byte) (out >> 8);
        }
    }

    // encoder instance is created with stream params and started before capturing
    @Override
    public void run() {
        // Sets up the encoder and, for 16000 Hz 16-bit input only, the AEC. It then loops,
        // assembling full 320-byte frames from partial reads, until recordingState changes, the
        // AudioRecord disappears or a read fails. The AEC is released in finally even if
        // processing throws.
        super.run();
        // The encoder takes 44100 Hz 16-bit input, which is what the resampler produces from the
        // input rate.
        this.encoder = new AacAudioEncoder(this.path, 44100, 16, this.channels);

        this.encoder.start(); //启动aac编码器
        boolean aecReady = false;
        if (inputRate == 16000 && bitDepth == 16) {
            aecReady = WebRtcAec.init(0);
            new StringBuilder().append("WebRTC AEC3 初始化:").append(aecReady)
                    .append(" delayMs=").append(0);
        }

        int pcmReadTotal = 0;// 录音数据块数量

        int pos = 0;
        try {
            while (this.recordingState == STATE_RECORDING) {

                AudioRecord record = this.audioRecord;
                if (record == null) {
                    // AudioRecord instance has already been released
                    break;
                }

                // 第1步：从audioRecord读取数据到readBuffer
                int read = record.read(readBuffer, pos, FRAME_BYTES - pos);
                // Negative values are AudioRecord error codes, so the loop ends rather than
                // retrying.
                if (read < 0) {
                    new StringBuilder().append("AudioRecord.read 失败:").append(read);
                    break;
                }
                if (read == 0) {
                    continue;
                }

                pos += read;
                // Partial reads accumulate at pos, so processing always sees whole frames of
                // exactly FRAME_BYTES.
                if (pos < FRAME_BYTES) {
                    continue;
                }

                byte[] frame = readBuffer;
                if (aecReady) {
                    // Without the AEC, the raw readBuffer is passed on. That works because both
                    // the wave copy and the resampler copy it before pos resets and it is
                    // refilled.
                    frame = processFrame(readBuffer);
                }
                dispatchWave(frame);

                byte[] chunk = resampler.resample(frame);
                if (chunk.length > 0) {
                    // A failed encode silences the newest reference frame, so that frame is not
                    // used later as reference or reverse input.
                    if (!this.encoder.encodeFrame(chunk)) {
                        saveFarFrame();
                    }
                    pcmReadTotal++;
                }
                pos = 0;
            }
        } finally {
            if (aecReady) {
                WebRtcAec.release();
            }
        }

        new StringBuilder().append("录音数据块(pcm)数量:").append(String.valueOf(pcmReadTotal));
        if (this.encoder != null) {
            // 编码器编码成aac的总帧数
            new StringBuilder().append("pcm编码成aac帧数量:").append(String.valueOf(this.encoder.frameCount));
        }
    }

    // 编码失败时将最近一帧参考信号置为静音
    public final void saveFarFrame() {
        // Overwrites the slot pushRef() filled last, which refAt(1) returns, with the silent
        // farFrame. It does nothing if nothing has been pushed.
        if (refCount <= 0) {
            return;
        }
        int index = refWriteIndex - 1;
        if (index < 0) {
            index += refRing.length;
        }
        System.arraycopy(farFrame, 0, refRing[index], 0, FRAME_BYTES);
    }

    /**
     * Single-sideband shifter: a 63-tap Hamming-windowed Hilbert filter gives the quadrature
     * signal. Combining it with the 31-sample-delayed input moves each frequency component up by
     * shiftHz and adds 31 samples of latency.
     */
    public static final class FrequencyShifter {
        public static final int TAPS = 63;
        public static final int CENTER = 31;
        public final float[] coeffs = new float[TAPS];
        public final float[] history = new float[TAPS];
        public double phase = 0.0;
        public final double phaseStep;

        public FrequencyShifter(double shiftHz, int sampleRate) {
            // Phase advance per sample, e.g. 5 Hz at 16000 Hz gives 2π · 5 / 16000 ≈ 0.00196 rad.
            phaseStep = 2 * Math.PI * shiftHz / sampleRate;
            for (int i = 0; i < TAPS; i++) {
                int offset = i - CENTER;
                double window = 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (TAPS - 1));
                // An ideal Hilbert filter has zero taps at even offsets and 2/(π·n) at odd
                // offsets. The centre offset 0 is even, so that test alone already covers it.
                if (offset == 0 || (offset & 1) == 0) {
                    coeffs[i] = 0f;
                } else {
                    coeffs[i] = (float) (2.0 / (Math.PI * offset) * window);
                }
            }
        }

        public void process(byte[] buffer) {
            for (int i = 0; i < buffer.length; i += 2) {
                // Shifts history so index k holds the sample from k steps ago; it costs 62 element
                // moves per sample.
                System.arraycopy(history, 0, history, 1, TAPS - 1);
                history[0] = readSampleAt(buffer, i);

                float hilbert = 0f;
                for (int k = 0; k < TAPS; k++) {
                    hilbert += coeffs[k] * history[k];
                }
                // The centre tap lines up the direct path with the filter's 31-sample group delay,
                // so both parts refer to the same instant.
                float in = history[CENTER];
                // Taking the real part of the analytic signal times e^(j·phase) gives x·cos −
                // H·sin.
                float output = (float) (in * Math.cos(phase) - hilbert * Math.sin(phase));
                int out = Math.round(output);

                // Wrapping keeps the phase small so precision does not drift over long recordings.
                phase += phaseStep;
                if (phase > 2 * Math.PI) {
                    phase -= 2 * Math.PI;
                }
                if (out > Short.MAX_VALUE) {
                    out = Short.MAX_VALUE;
                } else if (out < Short.MIN_VALUE) {
                    out = Short.MIN_VALUE;
                }
                buffer[i] = (byte) out;
                buffer[i + 1] = (byte) (out >> 8);
            }
        }
    }

    public static int readSampleAt(byte[] buffer, int offset) {
        return readSample(buffer, offset);
    }

    public static void pushWave(AudioWaveView view, byte[] buffer) {
        view.setWaveData(buffer);
    }
    
    public static void postWave(AudioWaveView view, byte[] buffer) {
        if (view == null) {
            return;
        }
        // View.post runs setWaveData on the view's UI thread, since the caller is the recording
        // thread.
        view.post(() -> pushWave(view, buffer));
    }

    /**
     * The state changes first so run() leaves its loop. Then it waits up to 2 s for the thread,
     * unless called from it. Only after that does it finish the encoder file and release the
     * AudioRecord, so the loop is not reading or encoding during either.
     */
    public void stopCapture() {
        // stop recording
        this.recordingState = STATE_STOPPED;

        AudioRecord record = this.audioRecord;
        if (record != null) {
            try {
                // Stop the recording
                record.stop();
            } catch (IllegalStateException e) {
                new StringBuilder().append("mAudioRecord stop:").append(e);
            }
        }

        if (Thread.currentThread() != this) {
            try {
                // wait for the recording thread to finish before releasing resources
                join(2000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption after
                // the cleanup below runs.
                Thread.currentThread().interrupt();
            }
        }

        AacAudioEncoder encoder = this.encoder;
        if (encoder != null) {
            encoder.finishFile();
        }

        // run() took a local snapshot, so nulling the field here is seen at the top of its next
        // loop pass.
        if (this.audioRecord != null) {
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

}
