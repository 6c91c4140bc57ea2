package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's account service, part of the server stand-in (AppServer): the users that
 * it keeps sign in here. The silent anonymous sign-in (POST /sm/anonymous) adds a guest user and
 * opens a session for it; email sign-in checks the email and password against "accounts";
 * registering by email or phone adds a user and its account; sign-out (POST /logout/{user_id})
 * ends the session; a phone number signs in with its texted code, or with its account's password
 * ("phone_password"). No mail or SMS is sent: a code for an email or a phone number is kept under
 * "codes" and printed in the server's log; a mailed code is confirmed by GET /checkEmail with it,
 * a phone code by signing in with it; the code mailed for a forgotten password (POST /password/lost)
 * is the account's new password. {@link AppServer#code} reads the last code sent to an address. A new
 * account's profile page checks its stage name here (GET /passport/stagename/suggest: free, or taken by another
 * user with free names to pick instead), reads what the server knows of the new user (GET /passport/user/third)
 * and whether the 18+ switch is offered (GET /app/setting/config, "nv_switch_visible"). A session is a token (X-Auth-Token, sent by the app) kept
 * under "sessions"; {@link AppServer#sessionUserId()} is its user. A data file without "accounts"
 * has no account service: every sign-in is refused. Facebook, Google and Line sign-in have no
 * account here (their own libraries end without one).
 */
final class AccountEndpoints implements AppServer.Endpoints {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final AppServer server;

    AccountEndpoints(AppServer server) {
        this.server = server;
    }

    @Override
    public JsonElement answer(String method, String path, HttpUrl url, JsonElement body) {
        JsonObject sent = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/sm/anonymous":
                accounts();
                return open(addUser("Guest", true));
            case "/passport/login-panel":
                accounts();
                return flag("phone_login", true);
            case "/passport/login":
                return login(sent);
            case "/passport/register":
                return register(sent);
            case "/account/email/status":
                return flag("register", account("email", email(url.queryParameter("email"))) != null);
            case "/account/email/verified":
                JsonObject code = code(email(url.queryParameter("email")));
                return flag("verified", code != null && code.get("verified").getAsBoolean());
            case "/passport/login/otp/email":
                return send(email(url.queryParameter("email")));
            case "/checkEmail":
                return confirm(email(url.queryParameter("email")), url.queryParameter("email_token"));
            case "/passport/account/phone/status":
                return phoneStatus(url.queryParameter("phone"));
            case "/passport/otp/message":
                return send(phone(url.queryParameter("phone")));
            case "/passport/stagename/suggest":
                return checkStageName(Objects.toString(url.queryParameter("stagename"), ""));
            case "/passport/user/third":
                JsonObject registered = server.profile(server.sessionUserId());
                if (registered == null) {
                    throw new AppServer.Refusal(401, 401, "not signed in");
                }
                return registered;
            case "/app/setting/config":
                return eighteenPlusSetting();
            case "/password/lost":
                String lostEmail = email(string(sent, "email"));
                JsonObject lost = account("email", lostEmail);
                if (lost == null) {
                    throw new AppServer.Refusal(400, 103001, "This email is not registered");
                }
                send(lostEmail);
                // the page that the mail leads to signs in with what was mailed as the new password
                lost.addProperty("password", code(lostEmail).get("code").getAsString());
                return new JsonObject();
            default:
                if (path.startsWith("/logout/")) {
                    return logout(path.substring("/logout/".length()));
                }
                return null;
        }
    }

    private JsonObject login(JsonObject sent) {
        String mode = string(sent, "mode");
        if ("email".equals(mode)) {
            JsonObject account = account("email", email(string(sent, "email")));
            if (account == null) {
                throw new AppServer.Refusal(400, 202001, "This email is not registered");
            }
            if (!account.get("password").getAsString().equals(string(sent, "password"))) {
                throw new AppServer.Refusal(400, 202003, "Username or password is not correct");
            }
            return open(account.get("user_id").getAsString());
        }
        if ("phone".equals(mode)) {
            String phone = phone(string(sent, "token"));
            check(phone, string(sent, "extra_token"));
            JsonObject account = account("phone", phone);
            if (account == null) {
                throw new AppServer.Refusal(400, 141001, "This number is not registered");
            }
            return open(account.get("user_id").getAsString());
        }
        if ("phone_password".equals(mode)) {
            JsonObject account = account("phone", phone(string(sent, "token")));
            if (account == null) {
                throw new AppServer.Refusal(400, 141001, "This number is not registered");
            }
            if (!account.has("password") || !account.get("password").getAsString().equals(string(sent, "password"))) {
                throw new AppServer.Refusal(400, 202003, "Username or password is not correct");
            }
            return open(account.get("user_id").getAsString());
        }
        throw new AppServer.Refusal(400, 141002, "Sign-in by " + mode + " is not available");
    }

    /** Whether a number is valid, has an account, may register, and has a password or Facebook. */
    private JsonObject phoneStatus(String number) {
        boolean valid = number != null && number.replaceAll("[^0-9]", "").length() >= 6;
        JsonObject account = valid ? account("phone", phone(number)) : null;
        JsonObject answer = flag("valid", valid);
        answer.addProperty("is_registered", account != null);
        answer.addProperty("register_support", true);
        answer.addProperty("has_password", account != null && account.has("password"));
        answer.addProperty("facebook", account != null && account.has("facebook"));
        return answer;
    }

    /**
     * Email with the code mailed to it ("email": the address, "token": the code), an email
     * confirmed before ("otp_email": the address in "token", the password in "extra_token"), or a
     * phone number whose code was checked ("phone", "otp_message": the number in "token").
     */
    private JsonObject register(JsonObject sent) {
        String mode = string(sent, "mode");
        JsonObject account = new JsonObject();
        if ("email".equals(mode) || "otp_email".equals(mode)) {
            boolean otp = "otp_email".equals(mode);
            String email = email(otp ? string(sent, "token") : string(sent, "email"));
            String password = otp ? string(sent, "extra_token") : string(sent, "password");
            if (password.length() < 6) {
                throw new AppServer.Refusal(400, 202104, "Please set at least 6 characters");
            }
            if (password.length() > 20) {
                throw new AppServer.Refusal(400, 202105, "Please set at most 20 characters");
            }
            if (account("email", email) != null) {
                throw new AppServer.Refusal(400, 202002, "This email is registered already");
            }
            if (otp) {
                JsonObject code = code(email);
                if (code == null || !code.get("verified").getAsBoolean()) {
                    throw new AppServer.Refusal(400, 202020, "This email is not confirmed yet");
                }
            } else {
                check(email, string(sent, "token"));
            }
            account.addProperty("email", email);
            account.addProperty("password", password);
        } else if ("phone".equals(mode) || "otp_message".equals(mode)) {
            String phone = phone(string(sent, "token"));
            JsonObject code = code(phone);
            if (code == null || !code.get("verified").getAsBoolean()) {
                throw new AppServer.Refusal(400, 202007, "The code for this number is not checked");
            }
            if (account("phone", phone) != null) {
                throw new AppServer.Refusal(400, 202007, "This number is registered already");
            }
            account.addProperty("phone", phone);
        } else {
            throw new AppServer.Refusal(400, 141002, "Registering by " + mode + " is not available");
        }
        String userId = addUser("Singer", false);
        account.addProperty("user_id", userId);
        accounts().add(account);
        return open(userId);
    }

    /**
     * Whether the signed-in user may take a stage name: one that no other user has (in any case) is valid; for a
     * taken one, the reason and three free names made from it; a blank one is refused (102036).
     */
    private JsonObject checkStageName(String name) {
        String me = server.sessionUserId();
        name = name.trim();
        if (name.isEmpty()) {
            throw new AppServer.Refusal(400, 102036, "Please enter a stage name");
        }
        boolean valid = !nameTaken(server, name, me);
        JsonObject answer = flag("is_valid", valid);
        if (!valid) {
            answer.addProperty("message", "This name is taken");
            JsonArray free = new JsonArray();
            for (int n = 1; free.size() < 3; n++) {
                if (!nameTaken(server, name + n, me)) {
                    free.add(name + n);
                }
            }
            answer.add("suggest_stage_names", free);
        }
        return answer;
    }

    /** Whether a user other than me has the stage name (in any case). */
    static boolean nameTaken(AppServer server, String name, String me) {
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!me.equals(user.get("id").getAsString()) && name.equalsIgnoreCase(user.get("stage_name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The 18+ switch's setting: whether it is offered ("nv_switch_visible") and the signed-in user's own
     * (nv_type: 1 on, 2 off, 0 never set).
     */
    private JsonObject eighteenPlusSetting() {
        JsonElement visible = server.data().get("nv_switch_visible");
        JsonObject answer = flag("is_nv_switch_visible", visible != null && visible.getAsBoolean());
        JsonObject profile = server.profile(server.sessionUserId());
        JsonElement type = profile == null ? null : profile.getAsJsonObject("user").get("nv_type");
        answer.addProperty("nv_type", type == null ? 0 : type.getAsInt());
        return answer;
    }

    /** Ends the session of the token that the app sends with its sign-out (header accessToken). */
    private JsonObject logout(String userId) {
        String token = server.header("accessToken");
        JsonArray sessions = sessions();
        for (int i = sessions.size() - 1; i >= 0; i--) {
            JsonObject session = sessions.get(i).getAsJsonObject();
            if (session.get("token").getAsString().equals(token) && session.get("user_id").getAsString().equals(userId)) {
                sessions.remove(i);
                return new JsonObject();
            }
        }
        throw new AppServer.Refusal(401, 140010, "No such session");
    }

    /** A new user with a stage name of prefix and its id; its id. */
    private String addUser(String prefix, boolean anonymous) {
        JsonArray users = server.data().getAsJsonArray("users");
        long id = 1000;
        for (JsonElement user : users) {
            id = Math.max(id, Long.parseLong(user.getAsJsonObject().get("id").getAsString()));
        }
        String userId = String.valueOf(id + 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("stage_name", prefix + " " + userId);
        user.addProperty("profile_image", "");
        user.addProperty("anonymous", anonymous);
        users.add(user);
        return userId;
    }

    /** A new session for the user: the {"auth": {...}} answer that the app stores. */
    private JsonObject open(String userId) {
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString());
        session.addProperty("secret", UUID.randomUUID().toString());
        session.addProperty("user_id", userId);
        sessions().add(session);
        System.out.println("[server] signed in: user " + userId);
        JsonObject auth = new JsonObject();
        auth.addProperty("user_id", Long.parseLong(userId));
        auth.addProperty("oauth_token", session.get("token").getAsString());
        auth.addProperty("oauth_token_secret", session.get("secret").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("auth", auth);
        return answer;
    }

    /** Keeps a new code for an email address or phone number and prints it: the mail or SMS. */
    private JsonObject send(String to) {
        JsonObject code = code(to);
        if (code == null) {
            code = new JsonObject();
            code.addProperty("to", to);
            codes().add(code);
        }
        code.addProperty("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)));
        code.addProperty("verified", false);
        System.out.println("[server] code for " + to + ": " + code.get("code").getAsString());
        return new JsonObject();
    }

    private JsonObject confirm(String email, String token) {
        check(email, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("email", email);
        answer.addProperty("valid", true);
        answer.addProperty("email_token", token);
        return answer;
    }

    /** Marks the code of to as checked, or refuses a code that is not the one sent. */
    private void check(String to, String given) {
        JsonObject code = code(to);
        if (code == null || !code.get("code").getAsString().equals(given)) {
            throw new AppServer.Refusal(400, 202011, "The code is not correct");
        }
        code.addProperty("verified", true);
    }

    JsonObject code(String to) {
        return find(codes(), "to", to);
    }

    private JsonObject account(String field, String value) {
        return find(accounts(), field, value);
    }

    private JsonArray accounts() {
        JsonElement accounts = server.data().get("accounts");
        if (accounts == null) {
            throw new AppServer.Refusal(403, 403, "No account service");
        }
        return accounts.getAsJsonArray();
    }

    private JsonArray sessions() {
        return list("sessions");
    }

    private JsonArray codes() {
        return list("codes");
    }

    private JsonArray list(String name) {
        accounts();
        if (!server.data().has(name)) {
            server.data().add(name, new JsonArray());
        }
        return server.data().getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            JsonElement found = item.getAsJsonObject().get(field);
            if (found != null && found.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject flag(String name, boolean value) {
        JsonObject answer = new JsonObject();
        answer.addProperty(name, value);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The address in lower case; an empty or malformed one is refused. */
    private static String email(String email) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new AppServer.Refusal(400, 102031, "Please enter a valid email address");
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** The number as "+" and its digits; one too short is refused. */
    private static String phone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() < 6) {
            throw new AppServer.Refusal(400, 102032, "Please enter a valid phone number");
        }
        return "+" + digits;
    }
}
