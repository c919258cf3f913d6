/*
 * Stand-in for the app's own API server (QuasatroConstants.BASE_URL, reached through
 * General.APIClient), a sign-in and storage service that can't be had here. It keeps the accounts
 * with their passwords and profiles, the confirmation and recovery links it would mail, the login
 * tokens, and each account's session and cut-out files for the sessions sync
 * (SessionFormat.SynchronizeMessage), and answers from them. A Google or Facebook sign-in hands it
 * the provider's token, which it takes as that provider's user. Register it on a LocalServer and
 * point the system property api.base.url at its address.
 */
package server;

import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionFormat.SynchronizeMessage;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionFormat.SynchronizeMessage.Action;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionFormat.SynchronizeMessage.FileInfo;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions.SessionFormat.SynchronizeMessage.SessionInfo;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public final class AppServer implements HttpHandler {

    private static final class Account {
        String key, password, name, type;
        int id;
        boolean confirmed;
        byte[] avatar;
        /** The store purchases (their JSON) the app reported for this account. */
        final List<String> purchases = new ArrayList<>();
        final Map<String, Map<String, byte[]>> sessions = new HashMap<>();
        final Map<String, Long> written = new HashMap<>();
        final Map<String, byte[]> cutouts = new HashMap<>();
        /** Sessions ("s/" + id) and cut-outs ("c/" + name) deleted on one install. */
        final Set<String> gone = new HashSet<>();
    }

    /** A login (one install): its account and the sessions and cut-outs that install has had. */
    private static final class Login {
        final Account account;
        final Set<String> seen = new HashSet<>();

        Login(Account account) {
            this.account = account;
        }
    }

    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** By e-mail, or by provider and token ("google:" + token). */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Login> logins = new HashMap<>();
    private final Map<String, Account> links = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private int lastId = 1000;

    /** A confirmed local account, as if signed up and confirmed before. */
    public synchronized void account(String email, String password, String name) {
        add(email, password, name, "local").confirmed = true;
    }

    /** The last link mailed to an e-mail address (confirmation or password recovery). */
    public synchronized String mail(String email) {
        return mailbox.get(email);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            Object answer = answer(path, body, auth == null ? null : logins.get(auth.substring("Bearer ".length())));
            if (answer instanceof byte[])
                LocalServer.send(exchange, 200, "application/octet-stream", (byte[]) answer);
            else
                LocalServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Refused refused) {
            JsonObject json = new JsonObject();
            json.addProperty("success", false);
            json.addProperty("message", refused.getMessage());
            LocalServer.send(exchange, refused.status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, byte[] body, Login login) throws IOException, Refused {
        Map<String, String> form = path.startsWith("sessions/") || path.equals("profile/avatar") ? null : form(body);
        switch (path) {
            case "login": {
                Account account = accounts.get(form.get("email"));
                check(account != null && "local".equals(account.type), 404, "Unknown account");
                check(account.password.equals(form.get("password")), 401, "Wrong password");
                check(account.confirmed, 403, "Please confirm your e-mail first");
                return logIn(account);
            }
            case "login/google":
            case "login/facebook": {
                String key = path.substring(6) + ":" + form.get("token");
                Account account = accounts.get(key);
                if (account == null) {
                    account = add(key, null, form.get("token"), path.substring(6));
                    account.confirmed = true;
                }
                return logIn(account);
            }
            case "signup": {
                check(!accounts.containsKey(form.get("email")), 409, "This e-mail is already taken");
                check(form.get("password").equals(form.get("confirm_password")), 400, "Passwords don't match");
                mailLink(add(form.get("email"), form.get("password"), form.get("name"), "local"), "register/");
                return ok();
            }
            case "confirm": {
                Account account = links.remove(form.get("link"));
                check(account != null, 404, "This link is no longer valid");
                account.confirmed = true;
                return logIn(account);
            }
            case "password/forgot": {
                Account account = accounts.get(form.get("email"));
                check(account != null && "local".equals(account.type), 404, "Unknown account");
                mailLink(account, "recover_password/");
                return ok();
            }
            case "password/recover": {
                check(links.containsKey(form.get("link")), 404, "This link is no longer valid");
                check(form.get("password").equals(form.get("confirm_password")), 400, "Passwords don't match");
                links.remove(form.get("link")).password = form.get("password");
                return ok();
            }
        }
        check(login != null, 401, "Please log in");
        Account account = login.account;
        switch (path) {
            case "profile":
                return profile(account);
            case "subscribe":
                account.purchases.add(form.get("purchase"));
                return ok();
            case "password/change":
                check(account.password.equals(form.get("old_password")), 401, "Wrong password");
                check(form.get("password").equals(form.get("confirm_password")), 400, "Passwords don't match");
                account.password = form.get("password");
                return ok();
            case "profile/name":
                account.name = form.get("name");
                return profile(account);
            case "profile/avatar":
                account.avatar = body;
                return profile(account);
            case "account/delete":
                accounts.remove(account.key);
                logins.values().removeIf(other -> other.account == account);
                return ok();
            case "logout":
                logins.values().remove(login);
                return ok();
            case "sessions/check":
                return sync(login, SynchronizeMessage.parseFrom(body), true).toByteArray();
            case "sessions/update":
                sync(login, SynchronizeMessage.parseFrom(body), false);
                JsonObject json = ok();
                json.addProperty("account_id", account.id);
                return json;
        }
        throw new Refused(404, "Not found");
    }

    /**
     * Stores what is written and answers a CHECK listing: what the server lacks or has older is
     * READ, what the install lacks or has older is written to it, and what one install deleted is
     * deleted on the others (a login remembers what its install has had).
     */
    private SynchronizeMessage sync(Login login, SynchronizeMessage message, boolean listing) {
        Account account = login.account;
        SynchronizeMessage.Builder answer = SynchronizeMessage.newBuilder();
        long now = System.currentTimeMillis();
        for (SessionInfo session : message.getSessionsFieldList()) {
            String id = session.getSidField();
            Map<String, byte[]> files = account.sessions.get(id);
            login.seen.add("s/" + id);
            if (session.getActionField() == Action.WRITE) {
                files = new HashMap<>();
                for (FileInfo file : session.getFilesFieldList())
                    files.put(file.getNameField(), file.getContentField().toByteArray());
                account.sessions.put(id, files);
                account.written.put(id, now);
            } else if (account.gone.contains("s/" + id)) {
                answer.addSessionsField(session(id, Action.DELETE, null));
            } else if (files == null || !session.getHashField().equals(text(files.get("structure.json")))) {
                boolean newer = files == null || now - session.getElapsedField() * 1000L > account.written.get(id);
                answer.addSessionsField(session(id, newer ? Action.READ : Action.WRITE, newer ? null : files));
            }
        }
        for (FileInfo cutout : message.getCutoutsFieldList()) {
            String name = cutout.getNameField();
            login.seen.add("c/" + name);
            if (cutout.getActionField() == Action.WRITE)
                account.cutouts.put(name, cutout.getContentField().toByteArray());
            else if (account.gone.contains("c/" + name))
                answer.addCutoutsField(file(name, Action.DELETE, null));
            else if (!account.cutouts.containsKey(name))
                answer.addCutoutsField(file(name, Action.READ, null));
        }
        if (listing) {
            Set<String> listed = new HashSet<>();
            for (SessionInfo session : message.getSessionsFieldList())
                listed.add(session.getSidField());
            for (String id : new ArrayList<>(account.sessions.keySet())) {
                if (listed.contains(id))
                    continue;
                if (login.seen.contains("s/" + id)) {
                    account.sessions.remove(id);
                    account.gone.add("s/" + id);
                } else {
                    answer.addSessionsField(session(id, Action.WRITE, account.sessions.get(id)));
                    login.seen.add("s/" + id);
                }
            }
            listed.clear();
            for (FileInfo cutout : message.getCutoutsFieldList())
                listed.add(cutout.getNameField());
            for (String name : new ArrayList<>(account.cutouts.keySet())) {
                if (listed.contains(name))
                    continue;
                if (login.seen.contains("c/" + name)) {
                    account.cutouts.remove(name);
                    account.gone.add("c/" + name);
                } else {
                    answer.addCutoutsField(file(name, Action.WRITE, account.cutouts.get(name)));
                    login.seen.add("c/" + name);
                }
            }
        }
        return answer.build();
    }

    private static SessionInfo session(String id, Action action, Map<String, byte[]> files) {
        SessionInfo.Builder session = SessionInfo.newBuilder().setSidField(id).setActionField(action);
        if (files != null) {
            for (Map.Entry<String, byte[]> file : files.entrySet())
                session.addFilesField(file(file.getKey(), Action.WRITE, file.getValue()));
        }
        return session.build();
    }

    private static FileInfo file(String name, Action action, byte[] content) {
        FileInfo.Builder file = FileInfo.newBuilder().setNameField(name).setActionField(action);
        if (content != null)
            file.setContentField(ByteString.copyFrom(content));
        return file.build();
    }

    private Account add(String key, String password, String name, String type) {
        Account account = new Account();
        account.key = key;
        account.password = password;
        account.name = name;
        account.type = type;
        account.id = ++lastId;
        accounts.put(key, account);
        return account;
    }

    private void mailLink(Account account, String kind) {
        String link = "https://editor.sample-editor.example/" + kind + UUID.randomUUID();
        links.put(link, account);
        mailbox.put(account.key, link);
    }

    private JsonObject logIn(Account account) {
        String token = UUID.randomUUID().toString();
        logins.put(token, new Login(account));
        JsonObject json = profile(account);
        json.addProperty("token", token);
        return json;
    }

    private static JsonObject profile(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("name", account.name);
        profile.addProperty("type", account.type);
        profile.addProperty("account_id", account.id);
        if (account.avatar != null)
            profile.addProperty("avatar", Base64.getEncoder().encodeToString(account.avatar));
        JsonObject json = ok();
        json.add("profile", profile);
        return json;
    }

    private static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        return json;
    }

    private static void check(boolean ok, int status, String message) throws Refused {
        if (!ok)
            throw new Refused(status, message);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0)
                form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return form;
    }
}
