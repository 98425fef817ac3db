/*
 * Holds one token string and compares by it: two Tokens are equal, and hash alike, when their
 * strings are equal or both null, and toString shows the token field.
 */
package token;

import com.google.android.gms.common.internal.Objects;

public class Token {
    public String token;

    public Token(String token) {
        this.token = token;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Token)) {
            return false;
        }
        return Objects.equal(this.token, ((Token) obj).token);
    }

    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    public String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
