/*
 * Immutable value of three encoder flags, with equality, hashing and a readable form all built
 * from those three. Two configs are equal exactly when every flag matches.
 */
package app.bridge2;

public final class EncoderConfig {
    public final boolean cbr;
    public final boolean rate;
    public final boolean profileLevel;

    public EncoderConfig(boolean cbr,boolean rate,boolean profileLevel){
        this.cbr = cbr;
        this.rate = rate;
        this.profileLevel = profileLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EncoderConfig)) return false;
        EncoderConfig other = (EncoderConfig)o;

        if (this.cbr != other.cbr) return false;
        if (this.rate != other.rate) {
            return false;
        } else {
            return this.profileLevel == other.profileLevel;
        }
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(this.cbr);
        // Standard 31-multiplier combination. With all three flags false each term is 1237, so
        // (1237*31+1237)*31+1237 gives 1228341.
        result = (result * 31 + Boolean.hashCode(this.rate)) * 31 + Boolean.hashCode(this.profileLevel);
        return result;
    }

    @Override
    public String toString() {
        // The label reads AvcEncoder rather than the class name.
        return "AvcEncoder(cbr=" + this.cbr + ", rate=" + this.rate + ", profileLevel=" + this.profileLevel + ")";
    }
}
