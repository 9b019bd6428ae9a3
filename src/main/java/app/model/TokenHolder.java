/*
 * Mutable wrapper for one token string set at construction.
 */
package app.model;

/**
 * 令牌持有类
 */
public class TokenHolder {
    public String token;

    public TokenHolder(String token) {
        this.token = token;
    }
}
