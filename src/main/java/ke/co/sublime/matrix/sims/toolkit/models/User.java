/*
 * Immutable holder for the signed-in user: LoginActivity builds it from the server's user JSON and
 * passes it to SharedPrefManager.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

/**
 * The logged-in user as SharedPrefManager stores and reads it.
 */
public class User {
    /**
     * id and companyId come from JSON integers; the other four fields come from JSON strings.
     */
    private int id;
    private String username;
    private String email;
    private String company;
    private int companyId;
    private String token;

    public User(int id, String username, String email, String company, int companyId, String token) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.company = company;
        this.companyId = companyId;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getToken() {
        return token;
    }
}
