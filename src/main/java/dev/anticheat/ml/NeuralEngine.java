/*
 * Classifies a player as legit or cheating from sixteen values scaled to [0, 1], using a small
 * fully connected network whose weights live in this object. initialize must run before predict or
 * any training, since the weight arrays start null; it either reads weights from model.dat or
 * draws fresh random weights and trains them on generated samples. Labelled samples from
 * trainOnCheat and trainOnLegit collect in a shared buffer and are trained in batches through
 * flushBuffer, backprop and the momentum updates. predict runs only the forward pass, and only
 * once enough samples have been counted. saveModel writes the weights and sample count in the
 * order loadModel reads them back.
 */
package dev.anticheat.ml;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.data.PlayerData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pure Java neural network.
 *
 * Architecture: 16 inputs → Dense(32) → ReLU → Dense(16) → ReLU → Dense(2) → Softmax
 *
 *  • Momentum SGD optimizer
 *  • Synthetic pre-training: 400 legit + 400 cheat samples on first run
 *  • Mini-batch: buffer 16 samples before weight update
 */
public class NeuralEngine {

    public static final int INPUT_FEATURES = 16; // 12 detection + 4 game-state features

    // ── Layer sizes ──────────────────────────────────────────────────────────
    private static final int H1 = 32, H2 = 16, OUTPUT = 2;

    // ── Weights & biases ─────────────────────────────────────────────────────
    private double[][] w1, w2, w3;
    /**
     * Each weight matrix is stored as [inputs][outputs] (w1 16×32, w2 32×16, w3 16×2), and each
     * bias array has one entry per output; matVec, outer and the file format all rely on this
     * layout.
     */
    private double[] b1, b2, b3;

    // ── Momentum velocity ────────────────────────────────────────────────────
    private double[][] mw1, mw2, mw3;
    /**
     * Velocities mirror the shape of each weight and bias array; they start at zero in
     * initMomentum and are not written to model.dat, so a loaded model resumes training with no
     * momentum.
     */
    private double[] mb1, mb2, mb3;
    /**
     * Each step sets velocity to 0.9 × old velocity − 0.005 × gradient and adds it to the weight;
     * a constant gradient of 1 gives velocities −0.005, −0.0095, −0.01355, tending toward −0.05.
     */
    private static final double LR       = 0.005;
    private static final double MOMENTUM = 0.9;

    // ── Mini-batch buffer ────────────────────────────────────────────────────
    private final List<double[]> bufferX = new ArrayList<>();
    /**
     * bufferX and bufferY are parallel lists, entry i of one paired with entry i of the other;
     * bufferX is also the lock shared by addSample and saveModel.
     */
    private final List<Integer>  bufferY = new ArrayList<>();
    /**
     * Counts each sample once per flush, not once per epoch; it is saved with the model and gates
     * predict.
     */
    private int totalSamples = 0;
    /**
     * Below 30 counted samples predict returns a neutral answer; pre-training alone counts 800, so
     * a freshly built model is already past it.
     */
    private static final int MIN_TRUST  = 30;
    /**
     * A live batch trains when the buffer reaches 16 samples, and every flushed sample then goes
     * through backprop 10 times.
     */
    private static final int BATCH_SIZE = 16;
    private static final int EPOCHS_BATCH = 10;

    private final NeuralAntiCheat plugin;
    private final File modelFile;

    public NeuralEngine(NeuralAntiCheat plugin, File modelDir) {
        this.plugin    = plugin;
        this.modelFile = new File(modelDir, "model.dat");
    }

    // ── INIT ─────────────────────────────────────────────────────────────────
    public void initialize() throws Exception {
        // Momentum is zeroed on both paths, so they differ only in where the weights and
        // totalSamples come from.
        if (modelFile.exists()) {
            plugin.getLogger().info("[Neural] Loading saved model...");
            loadModel();
            plugin.getLogger().info("[Neural] Model loaded! Samples seen: " + totalSamples);
        } else {
            plugin.getLogger().info("[Neural] Initializing new neural network (pure Java)...");
            initWeights();
            plugin.getLogger().info("[Neural] Pre-training on synthetic data...");
            pretrain();
            plugin.getLogger().info("[Neural] Network ready. Architecture: 16->32->16->2");
            plugin.getLogger().info("[Neural] Pre-training done. Samples: " + totalSamples + " — predictions active!");
        }
    }

    // ── PRE-TRAINING (synthetic legit + cheat patterns) ───────────────────────
    private void pretrain() {
        // The fixed seed makes the 800 generated samples identical on every first run.
        Random rng = new Random(1337);
        // 400 legit samples
        for (int i = 0; i < 400; i++) {
            // Each entry is norm(value, min, max) = (value − min)/(max − min), in the same slot
            // order as extractFeatures; a CPS of 8 gives 8/30 ≈ 0.267 and a vertical speed of 0
            // gives (0 + 20)/40 = 0.5.
            double[] legit = {
                norm(rng.nextGaussian() * 2 + 8,  0, 30),    // CPS ~8
                norm(rng.nextGaussian() * 1 + 3,  0, 10),    // CPS std dev ~3
                norm(rng.nextGaussian() * 8 + 15, 0, 360),   // angle ~15°
                norm(rng.nextGaussian() * 0.1 + 2.8, 0, 10), // reach ~2.8
                norm(rng.nextGaussian() * 0.5 + 4, 0, 20),   // h-speed ~4
                norm(rng.nextGaussian() * 1, -20, 20),        // v-speed ~0
                norm(Math.abs(rng.nextGaussian()*15 + 20), 0, 720), // yaw ~20
                norm(Math.abs(rng.nextGaussian()*5 + 5), 0, 180),  // pitch ~5
                norm(0.9 + rng.nextDouble()*0.1, 0, 1),      // fall ok
                norm(rng.nextDouble() * 0.05, 0, 5),         // timer ok
                norm(rng.nextDouble() * 0.1, 0, 1),          // scaffold normal
                norm(rng.nextDouble() * 0.1, 0, 1),          // multi-target normal
            };
            // Extend to 16 with game-state features (low pressure = legit)
            double[] legit16 = new double[INPUT_FEATURES];
            // Math.min copies the 12 detection values into the first slots; slots 12 to 15 are
            // filled next.
            System.arraycopy(legit, 0, legit16, 0, Math.min(12, legit.length));
            // Legit pressure stays low: violation sums of 0 to 3 map to 0 to 0.06 of the 0–50
            // range.
            legit16[12] = norm(rng.nextDouble() * 3, 0, 50);  // combat VL low
            legit16[13] = norm(rng.nextDouble() * 3, 0, 50);  // movement VL low
            legit16[14] = norm(rng.nextDouble() * 2, 0, 30);  // player VL low
            legit16[15] = norm(rng.nextDouble() * 200, 0, 500); // ping normal
            // trainRaw only buffers and never flushes at 16, so all 800 samples stay queued until
            // the final flush.
            trainRaw(clamp(legit16), 0);
        }
        // 400 cheat samples
        for (int i = 0; i < 400; i++) {
            // type splits the cheat samples into four roughly equal profiles by quarters of [0,
            // 1).
            double type = rng.nextDouble();
            double[] cheat;
            if (type < 0.25) // high CPS, wide angle, multi-target
                cheat = new double[]{norm(rng.nextGaussian()*1+16, 0, 30), norm(rng.nextDouble()*0.3, 0, 10),
                    norm(rng.nextGaussian()*5+120, 0, 360), norm(rng.nextGaussian()*0.1+4.5, 0, 10),
                    norm(rng.nextGaussian()*0.5+4, 0, 20), norm(rng.nextGaussian(), -20, 20),
                    norm(Math.abs(rng.nextGaussian()*30+60), 0, 720), norm(Math.abs(rng.nextGaussian()*10+20), 0, 180),
                    norm(0.8+rng.nextDouble()*0.2, 0, 1), norm(rng.nextDouble()*0.08, 0, 5),
                    norm(rng.nextDouble()*0.15, 0, 1), norm(0.5+rng.nextDouble()*0.5, 0, 1)};
            else if (type < 0.5) // high horizontal and vertical speed
                cheat = new double[]{norm(rng.nextGaussian()*2+9, 0, 30), norm(rng.nextGaussian()*1+3, 0, 10),
                    norm(rng.nextGaussian()*8+12, 0, 360), norm(rng.nextGaussian()*0.1+2.9, 0, 10),
                    norm(rng.nextGaussian()*1+12, 0, 20), norm(rng.nextGaussian()*2+5, -20, 20),
                    norm(Math.abs(rng.nextGaussian()*20+40), 0, 720), norm(Math.abs(rng.nextGaussian()*5+8), 0, 180),
                    norm(0.85+rng.nextDouble()*0.15, 0, 1), norm(rng.nextDouble()*0.06, 0, 5),
                    norm(rng.nextDouble()*0.1, 0, 1), norm(rng.nextDouble()*0.1, 0, 1)};
            else if (type < 0.75) // very high CPS, low variance
                cheat = new double[]{norm(rng.nextGaussian()*1+18, 0, 30), norm(rng.nextDouble()*0.2, 0, 10),
                    norm(rng.nextGaussian()*5+12, 0, 360), norm(rng.nextGaussian()*0.1+2.9, 0, 10),
                    norm(rng.nextGaussian()*0.5+4, 0, 20), norm(rng.nextGaussian(), -20, 20),
                    norm(Math.abs(rng.nextGaussian()*15+25), 0, 720), norm(Math.abs(rng.nextGaussian()*5+6), 0, 180),
                    norm(0.9+rng.nextDouble()*0.1, 0, 1), norm(rng.nextDouble()*0.07, 0, 5),
                    norm(rng.nextDouble()*0.1, 0, 1), norm(rng.nextDouble()*0.15, 0, 1)};
            else // low fall damage, high timer deviation
                cheat = new double[]{norm(rng.nextGaussian()*2+9, 0, 30), norm(rng.nextGaussian()*1+3, 0, 10),
                    norm(rng.nextGaussian()*8+14, 0, 360), norm(rng.nextGaussian()*0.1+2.85, 0, 10),
                    norm(rng.nextGaussian()*0.5+4, 0, 20), norm(rng.nextGaussian(), -20, 20),
                    norm(Math.abs(rng.nextGaussian()*15+25), 0, 720), norm(Math.abs(rng.nextGaussian()*5+6), 0, 180),
                    norm(rng.nextDouble()*0.15, 0, 1), norm(0.3+rng.nextDouble()*0.7, 0, 5),
                    norm(rng.nextDouble()*0.2, 0, 1), norm(rng.nextDouble()*0.2, 0, 1)};
            double[] cheat16 = new double[INPUT_FEATURES];
            System.arraycopy(cheat, 0, cheat16, 0, Math.min(12, cheat.length));
            // Cheat pressure: combat and movement sums of 10 to 50 give 0.2 to 1.0, a player sum
            // of 5 to 25 gives about 0.17 to 0.83 of 30, and ping stays under 100.
            cheat16[12] = norm(rng.nextDouble()*40+10, 0, 50);
            cheat16[13] = norm(rng.nextDouble()*40+10, 0, 50);
            cheat16[14] = norm(rng.nextDouble()*20+5, 0, 30);
            cheat16[15] = norm(rng.nextDouble()*100, 0, 500);
            trainRaw(clamp(cheat16), 1);
        }
        // One flush trains 800 samples × 10 epochs = 8000 updates in insertion order, all legit
        // samples before all cheat samples, and raises totalSamples to 800.
        flushBuffer(); // train on all buffered synthetic samples
    }

    /**
     * Returns a copy with each value bounded to [0, 1]; a CPS of 40 normalises to 1.33 and becomes
     * 1, and a negative ratio becomes 0.
     */
    private double[] clamp(double[] arr) {
        double[] r = new double[arr.length];
        for (int i = 0; i < arr.length; i++) r[i] = Math.max(0, Math.min(1, arr[i]));
        return r;
    }

    // ── PREDICT ──────────────────────────────────────────────────────────────
    public NeuralPrediction predict(PlayerData data) {
        // Until 30 samples are counted the network is skipped and a neutral 0.5 with a progress
        // reason is returned.
        if (totalSamples < MIN_TRUST)
            return new NeuralPrediction(false, 0.5, "Training (" + totalSamples + "/" + MIN_TRUST + ")");
        double[] x = extractFeatures(data);
        double[] probs = forward(x);
        // probs[1] is the output trained toward label 1, the cheat label.
        double cheatProb = probs[1];
        // Flags the player only when the cheat probability strictly exceeds the configured
        // threshold.
        boolean cheating = cheatProb > plugin.getNacConfig().getMinConfidence();
        // Confidence and reason both carry 1 − cheatProb, the reason formatted to four decimals; a
        // cheatProb of 0.881 gives 0.1190.
        return new NeuralPrediction(cheating, 1.0 - cheatProb,
            String.format("%.4f", 1.0 - cheatProb));
    }

    // ── TRAIN ─────────────────────────────────────────────────────────────────
    public void trainOnCheat(PlayerData data) { addSample(extractFeatures(data), 1); }
    /**
     * Both entry points take the player's current values at call time and queue them with label 1
     * (cheat) or 0 (legit).
     */
    public void trainOnLegit(PlayerData data) { addSample(extractFeatures(data), 0); }

    private void trainRaw(double[] features, int label) {
        bufferX.add(features);
        bufferY.add(label);
    }

    private void addSample(double[] features, int label) {
        // Locking on bufferX keeps the two lists in step across threads and stops saveModel from
        // flushing or writing in the middle of a batch.
        synchronized (bufferX) {
            bufferX.add(features); bufferY.add(label);
            // When the 16th sample arrives the whole batch trains while the lock is still held.
            if (bufferX.size() >= BATCH_SIZE) flushBuffer();
        }
    }

    private void flushBuffer() {
        // Returns at once when empty, so a save with nothing buffered leaves totalSamples
        // unchanged.
        if (bufferX.isEmpty()) return;
        double[][] xs = bufferX.toArray(new double[0][]);
        int[] ys = bufferY.stream().mapToInt(i -> i).toArray();
        int n = xs.length;
        // The lists are copied to arrays and cleared before training, so the next batch starts
        // empty.
        bufferX.clear(); bufferY.clear();
        // Each sample updates the weights immediately rather than contributing to an averaged
        // batch gradient; 16 samples give 160 updates.
        for (int ep = 0; ep < EPOCHS_BATCH; ep++)
            for (int i = 0; i < n; i++) backprop(xs[i], ys[i]);
        totalSamples += n;
        if (plugin.getNacConfig().isDebug())
            plugin.getLogger().info("[Neural] Trained on " + n + " samples. Total: " + totalSamples);
    }

    // ── FORWARD PASSES ────────────────────────────────────────────────────────
    private double[] forward(double[] x) {
        // Same computation as forwardAll, keeping only the output probabilities.
        double[] a1 = relu(addV(matVec(w1, x, INPUT_FEATURES, H1), b1));
        double[] a2 = relu(addV(matVec(w2, a1, H1, H2),           b2));
        return softmax(addV(matVec(w3, a2, H2, OUTPUT),           b3));
    }

    /**
     * Returns z1, a1, z2, a2, z3 and the softmax output in that order; backprop reads this array
     * by position.
     */
    private double[][] forwardAll(double[] x) {
        double[] z1 = addV(matVec(w1, x,  INPUT_FEATURES, H1), b1);
        double[] a1 = relu(z1);
        double[] z2 = addV(matVec(w2, a1, H1, H2),            b2);
        double[] a2 = relu(z2);
        double[] z3 = addV(matVec(w3, a2, H2, OUTPUT),        b3);
        double[] out= softmax(z3);
        return new double[][]{z1,a1,z2,a2,z3,out};
    }

    // ── BACKPROPAGATION (with momentum) ──────────────────────────────────────
    private void backprop(double[] x, int label) {
        double[][] f   = forwardAll(x);
        double[] a1 = f[1], a2 = f[3], out = f[5];
        // For softmax with cross-entropy the output gradient is probabilities minus the one-hot
        // label; out [0.881, 0.119] with label 1 gives dout [0.881, −0.881].
        double[] dout = out.clone();
        dout[label] -= 1.0;

        // All gradients are computed from the current weights before any update, so every one of
        // the six updates uses pre-step values.
        double[][] dw3 = outer(a2, dout, H2, OUTPUT);
        double[] da2   = matVecT(w3, dout, H2, OUTPUT);
        // reluG tests the pre-activation z2, passing gradient only through units that were active.
        double[] dz2   = reluG(f[2], da2);
        double[][] dw2 = outer(a1, dz2, H1, H2);
        double[] da1   = matVecT(w2, dz2, H1, H2);
        double[] dz1   = reluG(f[0], da1);
        double[][] dw1 = outer(x, dz1, INPUT_FEATURES, H1);

        // Momentum SGD update
        sgd2D(w1, dw1, mw1, INPUT_FEATURES, H1);
        // A bias gradient equals that layer's delta, since each bias enters its sum with weight 1.
        sgd1D(b1, dz1, mb1, H1);
        sgd2D(w2, dw2, mw2, H1, H2);
        sgd1D(b2, dz2, mb2, H2);
        sgd2D(w3, dw3, mw3, H2, OUTPUT);
        sgd1D(b3, dout,mb3, OUTPUT);
    }

    /**
     * Updates w and m in place; r and c must match the shapes of all three arrays.
     */
    private void sgd2D(double[][] w, double[][] g, double[][] m, int r, int c) {
        for (int i = 0; i < r; i++) for (int j = 0; j < c; j++) {
            m[i][j] = MOMENTUM * m[i][j] - LR * g[i][j];
            w[i][j] += m[i][j];
        }
    }

    private void sgd1D(double[] w, double[] g, double[] m, int n) {
        for (int i = 0; i < n; i++) {
            m[i] = MOMENTUM * m[i] - LR * g[i];
            w[i] += m[i];
        }
    }

    // ── MATH ─────────────────────────────────────────────────────────────────
    private double[] matVec(double[][] w, double[] x, int r, int c) {
        // o[j] = Σi w[i][j]·x[i], multiplying the input by a matrix laid out [in][out]; r and c
        // are the in and out sizes.
        double[] o = new double[c];
        for (int j = 0; j < c; j++) for (int i = 0; i < r; i++) o[j] += w[i][j] * x[i];
        return o;
    }
    /**
     * Sends a delta back through a layer: r[i] = Σj w[i][j]·d[j], one value per layer input.
     */
    private double[] matVecT(double[][] w, double[] d, int n, int m) {
        double[] r = new double[n];
        for (int i = 0; i < n; i++) for (int j = 0; j < m; j++) r[i] += w[i][j] * d[j];
        return r;
    }
    /**
     * Builds the weight gradient a[i]·b[j] in the same [in][out] layout as the weights.
     */
    private double[][] outer(double[] a, double[] b, int n, int m) {
        double[][] r = new double[n][m];
        for (int i = 0; i < n; i++) for (int j = 0; j < m; j++) r[i][j] = a[i] * b[j];
        return r;
    }
    /**
     * The length of a sets the result size; b must be at least as long.
     */
    private double[] addV(double[] a, double[] b) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++) r[i] = a[i] + b[i];
        return r;
    }
    private double[] relu(double[] x) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) r[i] = Math.max(0, x[i]);
        return r;
    }
    /**
     * Passes the upstream gradient where the pre-activation is positive and zero elsewhere,
     * including at exactly 0.
     */
    private double[] reluG(double[] z, double[] up) {
        double[] r = new double[z.length];
        for (int i = 0; i < z.length; i++) r[i] = z[i] > 0 ? up[i] : 0;
        return r;
    }
    private double[] softmax(double[] x) {
        // Subtracting the largest logit keeps every exponent at or below 0, so exp cannot
        // overflow; logits [2, 0] give 1 and 0.135, normalised to 0.881 and 0.119.
        double max = x[0]; for (double v : x) if (v > max) max = v;
        double sum = 0; double[] o = new double[x.length];
        for (int i = 0; i < x.length; i++) { o[i] = Math.exp(x[i] - max); sum += o[i]; }
        for (int i = 0; i < x.length; i++) o[i] /= sum;
        return o;
    }

    // ── FEATURES (16) ────────────────────────────────────────────────────────
    private double[] extractFeatures(PlayerData data) {
        // Sums violation counts over groups of named checks; a combined count of 60 normalises to
        // 1.2 and clamps to 1.
        int combatVL    = data.getViolations("KillAura") + data.getViolations("Reach") +
                          data.getViolations("AutoArmor") + data.getViolations("FastBow") +
                          data.getViolations("AntiKnockback");
        int movementVL  = data.getViolations("Flight") + data.getViolations("Speed") +
                          data.getViolations("Jesus") + data.getViolations("Spider") +
                          data.getViolations("NoFall") + data.getViolations("Phase") +
                          data.getViolations("Timer");
        int playerVL    = data.getViolations("FastPlace") + data.getViolations("FastBreak") +
                          data.getViolations("Scaffold") + data.getViolations("InventoryMove");

        // This order fixes the input slot of each value and has to match the order in which
        // pretrain builds its samples.
        return clamp(new double[]{
            // ── Combat (0-3) ─────────────────────────────────────────────────
            norm(data.getCps(),              0, 30),   // 0 CPS
            norm(data.getCpsStdDev(),        0, 10),   // 1 CPS std dev (low = bot)
            norm(data.getAvgAttackAngle(),   0, 360),  // 2 avg angle
            norm(data.getMaxReach(),         0, 10),   // 3 max reach
            // ── Movement (4-7) ───────────────────────────────────────────────
            norm(data.getHorizontalSpeed(),  0, 20),   // 4 horiz speed
            norm(data.getVerticalSpeed(),  -20, 20),   // 5 vertical speed
            norm(data.getYawDelta(),         0, 720),  // 6 yaw spin (snap aim)
            norm(data.getPitchDelta(),       0, 180),  // 7 pitch flick
            // ── Movement patterns (8-11) ──────────────────────────────────────
            norm(data.getFallDamageRatio(),  0, 1),    // 8 fall ok (low = NoFall)
            norm(data.getTimerDeviation(),   0, 5),    // 9 timer anomaly
            norm(data.getScaffoldRatio(),    0, 1),    // 10 scaffold ratio
            norm(data.getMultiTargetRatio(), 0, 1),    // 11 multi-target (KillAura)
            // ── Game-state / pressure (12-15) ─────────────────────────────────
            norm(combatVL,                   0, 50),   // 12 active combat violations
            norm(movementVL,                 0, 50),   // 13 active movement violations
            norm(playerVL,                   0, 30),   // 14 active player violations
            norm(data.getPing(),             0, 500),  // 15 ping normalized
        });
    }

    private double norm(double v, double min, double max) {
        // Returns 0 for an empty range instead of dividing by zero; every call here passes
        // distinct bounds.
        if (max == min) return 0; return (v - min) / (max - min);
    }

    // ── WEIGHTS INIT (He initialization) ─────────────────────────────────────
    private void initWeights() {
        // Seed 42 gives the same starting weights on every fresh initialisation; biases start at
        // zero.
        Random rng = new Random(42);
        w1=heNormal(rng,INPUT_FEATURES,H1); b1=new double[H1];
        w2=heNormal(rng,H1,H2);              b2=new double[H2];
        w3=heNormal(rng,H2,OUTPUT);          b3=new double[OUTPUT];
        initMomentum();
    }

    private double[][] heNormal(Random rng, int in, int out) {
        // The standard deviation is sqrt(2/in): about 0.354 for w1 and w3 (16 inputs) and 0.25 for
        // w2 (32 inputs).
        double s = Math.sqrt(2.0/in); double[][] w = new double[in][out];
        for (int i=0;i<in;i++) for (int j=0;j<out;j++) w[i][j]=rng.nextGaussian()*s;
        return w;
    }
    private void initMomentum() {
        mw1=new double[INPUT_FEATURES][H1]; mw2=new double[H1][H2]; mw3=new double[H2][OUTPUT];
        mb1=new double[H1]; mb2=new double[H2]; mb3=new double[OUTPUT];
    }

    // ── SAVE / LOAD ──────────────────────────────────────────────────────────
    public void saveModel() throws Exception {
        // Buffered samples are trained in first, so the saved weights and totalSamples include
        // them; the lock is held through the write, so no batch trains while the weights are
        // saved.
        synchronized (bufferX) {
            flushBuffer();
            // Layout is one int followed by every double row by row, w1, b1, w2, b2, w3, b3, which
            // is 1106 doubles or 8852 bytes; momentum is not saved.
            try (DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(modelFile)))) {
                d.writeInt(totalSamples);
                s2d(d,w1,INPUT_FEATURES,H1); s1d(d,b1,H1);
                s2d(d,w2,H1,H2); s1d(d,b2,H2);
                s2d(d,w3,H2,OUTPUT); s1d(d,b3,OUTPUT);
            }
        }
    }
    private void loadModel() throws Exception {
        try (DataInputStream d = new DataInputStream(new BufferedInputStream(new FileInputStream(modelFile)))) {
            // Sizes come from the constants rather than the file, so the file has to have been
            // written with the current layer sizes.
            totalSamples = d.readInt();
            w1=l2d(d,INPUT_FEATURES,H1); b1=l1d(d,H1);
            w2=l2d(d,H1,H2);             b2=l1d(d,H2);
            w3=l2d(d,H2,OUTPUT);         b3=l1d(d,OUTPUT);
            // Velocities restart at zero because the file does not hold them.
            initMomentum();
        }
    }
    private void s2d(DataOutputStream d,double[][]w,int r,int c)throws IOException{for(int i=0;i<r;i++)for(int j=0;j<c;j++)d.writeDouble(w[i][j]);}
    /**
     * Writes every element of w in index order.
     */
    private void s1d(DataOutputStream d,double[]w,int n)throws IOException{for(double v:w)d.writeDouble(v);}
    private double[][] l2d(DataInputStream d,int r,int c)throws IOException{double[][]w=new double[r][c];for(int i=0;i<r;i++)for(int j=0;j<c;j++)w[i][j]=d.readDouble();return w;}
    private double[] l1d(DataInputStream d,int n)throws IOException{double[]w=new double[n];for(int i=0;i<n;i++)w[i]=d.readDouble();return w;}

    public int getTotalSamples() { return totalSamples; }
    /**
     * Uses the same threshold predict checks before running the network.
     */
    public boolean isTrusted()   { return totalSamples >= MIN_TRUST; }
    public double getAccuracy()  { return 0.0; }
}
