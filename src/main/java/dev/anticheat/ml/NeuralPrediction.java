/*
 * Immutable result of one prediction: whether the player is flagged, a confidence value and a
 * short reason string, all set once in the constructor.
 */
package dev.anticheat.ml;

public class NeuralPrediction {
    private final boolean cheating;

    private final double confidence;

    private final String reason;

    public NeuralPrediction(boolean cheating, double confidence, String reason) {
        this.cheating = cheating;
        this.confidence = confidence;
        this.reason = reason;
    }

    public boolean isCheating() {
        return cheating;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // Confidence is shown to three decimals.
        return String.format("NeuralPrediction{cheating=%b, confidence=%.3f, reason='%s'}", cheating, confidence, reason);
    }
}
