package standin.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * Stand-in routes of the account area: checking an email or username, creating an account,
 * signing in with a single sign-on token or to a linked service, the profile, password, privacy,
 * avatar and email of the signed-in user, web-login tokens, API tokens and short links. They read
 * and change the users of ApiServer and the data of stubs/data/account.json (linked-service
 * accounts with their posts, sign-on accounts, pending web-login tokens, short links). A
 * linked-service account's own section, which the feed route serves, is made here too.
 */
internal fun ApiServer.accountRoutes(call: ApiServer.Call): Boolean {
    val p = call.params
    val user = userById(call.uid)
    fun at(route: String) = call.path == route || call.path.startsWith("$route/")
    when {
        at("v1/users/checkEmail") -> {
            val email = p.one("email").orEmpty().trim()
            val exists = userByName(email) != null
            sendJson(call.ex, json("success" to true, "valid" to EMAIL.matches(email), "exists" to exists, "errorcode" to if (exists) 3109 else 0))
        }
        at("v1/users/checkUsername") -> {
            val name = p.one("username").orEmpty().trim()
            val available = USERNAME.matches(name) && users.none { it.str("username").equals(name, true) }
            sendJson(call.ex, json("success" to true, "username" to name, "available" to available))
        }
        at("v1/users/connect") -> connect(call, p.one("username").orEmpty().trim(), p.one("password").orEmpty(), p.one("realName"))
        at("v1/users/loginWithSsoToken") || at("v1/users/connectWithSsoToken") -> ssoLogin(call, p.one("service"), p.one("token"), at("v1/users/connectWithSsoToken"))
        at("v1/flipboard/loginWithToken") -> ssoLogin(call, p.one("service"), p.one("access_token"), false, linkAccount = true)
        at("v1/users/loginServiceWithToken") -> linkService(call, user, p.one("service"), serviceAccounts().firstOrNull { it.str("token") == p.one("token") })
        at("v1/users/xauthLogin") -> linkService(call, user, p.one("loginService"),
                serviceAccounts().firstOrNull { it.str("service") == p.one("loginService") && it.str("username") == p.one("username") && it.str("password") == p.one("password") })
        at("v1/flipboard/removeService") -> {
            val services = user?.getAsJsonArray("linkedServices")
            services?.removeAll { it.asJsonObject.str("service") == p.one("service") }
            sendJson(call.ex, json("success" to (user != null), "errormessage" to if (user == null) "Not signed in" else null))
        }
        user == null && (at("v1/flipboard/updateAccountProfile") || at("v1/users/changePassword") || at("v1/users/updatePrivacy") ||
                at("v1/users/updateEmail") || at("v1/users/authorizeToken") || at("v1/users/getApiToken") || at("v1/users/convertToken")) ->
            sendJson(call.ex, json("success" to false, "errorcode" to 1100, "errormessage" to "Not signed in"))
        at("v1/flipboard/updateAccountProfile") -> updateProfile(call, user!!)
        at("v1/users/changePassword") -> when {
            user!!.str("password") != p.one("oldPassword") -> fail(call, "The current password is not correct.")
            p.one("newPassword").orEmpty().length < 6 -> fail(call, "The password must have at least 6 characters.")
            else -> {
                user.addProperty("password", p.one("newPassword"))
                sendJson(call.ex, json("success" to true))
            }
        }
        at("v1/users/updatePrivacy") -> {
            user!!.addProperty("privateProfile", p.one("private") == "true")
            sendJson(call.ex, userInfo(user).apply { addProperty("privateProfile", p.one("private") == "true") })
        }
        at("v1/users/updateEmail") -> {
            val email = p.one("email").orEmpty().trim()
            when {
                !EMAIL.matches(email) -> fail(call, "That is not a valid email address.")
                userByName(email).let { it != null && it !== user } -> fail(call, "An account with this email already exists.")
                else -> {
                    user!!.addProperty("email", email)
                    user.addProperty("confirmedEmail", false)
                    sendJson(call.ex, json("success" to true, "result" to email))
                }
            }
        }
        at("v1/users/uploadImage") || at("v1/flipboard/uploadImage") -> {
            val images = images()
            images.add(call.body)
            val url = "http://127.0.0.1:" + call.ex.localAddress.port + "/v1/images/" + (images.size - 1)
            sendJson(call.ex, json("success" to (call.body.isNotEmpty()), "result" to url))
        }
        at("v1/images") -> {
            val image = images().getOrNull(call.path.substringAfterLast('/').toIntOrNull() ?: -1)
            if (image == null) respond(call.ex, 404, "application/json", json("success" to false)) else respond(call.ex, 200, "image/png", image)
        }
        at("v1/users/authorizeToken") -> {
            val tokens = accountData().getAsJsonArray("webLoginTokens")
            val token = tokens.firstOrNull { it.asJsonObject.str("token") == p.one("token") && it.asJsonObject.str("authorizedBy") == null }
            if (token == null) fail(call, "This code is not valid.") else {
                token.asJsonObject.addProperty("authorizedBy", call.uid)
                sendJson(call.ex, json("success" to true))
            }
        }
        at("v1/users/getApiToken") || at("v1/users/convertToken") -> {
            val count = (areaState.getOrPut("apiTokens") { intArrayOf(0) } as IntArray).also { it[0]++ }[0]
            sendJson(call.ex, json("success" to true, "access_token" to "access-${call.uid}-$count", "refresh_token" to "refresh-${call.uid}-$count",
                    "client_id" to p.one("client_id")))
        }
        at("v1/social/lengthenURL") -> {
            val target = accountData().getAsJsonObject("shortLinks").get(p.one("url").orEmpty())
            if (target == null) fail(call, "Unknown link") else sendJson(call.ex, json("success" to true, "result" to json("url" to target.asString)))
        }
        at("v1/search/type") -> {
            val q = p.one("q").orEmpty().trim()
            val items = JsonArray().apply { topics.map { it.asJsonObject }.filter { q.isNotEmpty() && it.str("title").orEmpty().contains(q, true) }.forEach { add(it) } }
            respond(call.ex, 200, "application/json", (gson.toJson(json("success" to true, "type" to p.one("type"), "searchResultItems" to items)) + "\n").toByteArray())
        }
        else -> return false
    }
    return true
}

private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
private val USERNAME = Regex("[a-zA-Z0-9_]{3,15}")

private fun ApiServer.fail(call: ApiServer.Call, message: String) = sendJson(call.ex, json("success" to false, "errorcode" to 1101, "errormessage" to message))

private fun ApiServer.userByName(name: String): JsonObject? =
        users.firstOrNull { name.isNotEmpty() && (it.str("username").equals(name, true) || it.str("email").equals(name, true)) }

/** stubs/data/account.json, read once per reset and changed in memory. */
private fun ApiServer.accountData(): JsonObject =
        areaState.getOrPut("account") { JsonParser.parseString(File(dataDir, "account.json").readText()).asJsonObject } as JsonObject

private fun ApiServer.serviceAccounts(): List<JsonObject> = accountData().getAsJsonArray("serviceAccounts").map { it.asJsonObject }

@Suppress("UNCHECKED_CAST")
private fun ApiServer.images(): MutableList<ByteArray> = areaState.getOrPut("images") { ArrayList<ByteArray>() } as MutableList<ByteArray>

/** Creates the account of a new email; a known email or a short password is refused. */
private fun ApiServer.connect(call: ApiServer.Call, email: String, password: String, realName: String?) {
    when {
        !EMAIL.matches(email) -> fail(call, "That is not a valid email address.")
        userByName(email) != null -> sendJson(call.ex, json("success" to false, "errorcode" to 3109, "errormessage" to "An account with this email already exists."))
        password.length < 6 -> fail(call, "The password must have at least 6 characters.")
        else -> sendJson(call.ex, userInfo(newUser(email, password, realName)).apply { addProperty("hasToc", false) })
    }
}

private fun ApiServer.newUser(email: String?, password: String?, realName: String?): JsonObject {
    val id = (users.mapNotNull { it.str("userid")?.toLongOrNull() }.maxOrNull() ?: 1000) + 1
    val user = json("userid" to id.toString(), "username" to null, "email" to email, "password" to password, "realName" to realName,
            "image" to null, "favorites" to JsonArray())
    users.add(user)
    return user
}

/**
 * Signs in with the token a sign-on service gave: the account that service knows under the
 * token's name. An unknown account gets a new user when [connect] is set (sign up) and is refused
 * otherwise.
 */
private fun ApiServer.ssoLogin(call: ApiServer.Call, service: String?, token: String?, connect: Boolean, linkAccount: Boolean = false) {
    val sso = accountData().getAsJsonArray("ssoAccounts").map { it.asJsonObject }.firstOrNull { it.str("service") == service && it.str("token") == token }
    if (sso == null) {
        sendJson(call.ex, json("success" to false, "errorcode" to 1101, "errormessage" to "The $service sign-in could not be verified."))
        return
    }
    val existing = sso.str("userid")?.let { userById(it) }
    val user = existing ?: if (connect) newUser(sso.str("email"), null, sso.str("name")).also { sso.addProperty("userid", it.str("userid")) } else null
    if (user == null) {
        sendJson(call.ex, json("success" to false, "errorcode" to 1102, "errormessage" to "No account is linked to this $service account."))
        return
    }
    // The legacy token sign-in also links the service's account to the user, as a service sign-in does.
    if (linkAccount) {
        val linked = user.getAsJsonArray("linkedServices") ?: JsonArray().also { user.add("linkedServices", it) }
        linked.removeAll { it.asJsonObject.str("service") == service }
        linked.add(json("service" to service, "serviceUserid" to sso.str("account"), "name" to sso.str("name"), "screenname" to sso.str("account")))
    }
    sendJson(call.ex, userInfo(user).apply { addProperty("hasToc", existing != null) })
}

/** A service account's own section ("<service>/user%2F<id>"): its name and its posts, from account.json. */
internal fun ApiServer.serviceUserSection(remoteId: String): JsonObject? {
    val (service, id) = Regex("(\\w+)/user(?:%2F|/)(.+)").matchEntire(remoteId)?.destructured ?: return null
    val account = serviceAccounts().firstOrNull { it.str("service") == service && it.str("serviceUserid") == id } ?: return null
    return json("remoteid" to remoteId, "title" to account.str("name"), "service" to service, "userid" to id,
            "items" to (account.getAsJsonArray("items") ?: JsonArray()))
}

/** Links the third-party service account to the signed-in user. */
private fun ApiServer.linkService(call: ApiServer.Call, user: JsonObject?, service: String?, account: JsonObject?) {
    if (user == null || account == null) {
        fail(call, if (user == null) "Not signed in" else "The $service sign-in failed.")
        return
    }
    val linked = user.getAsJsonArray("linkedServices") ?: JsonArray().also { user.add("linkedServices", it) }
    linked.removeAll { it.asJsonObject.str("service") == account.str("service") }
    linked.add(json("service" to account.str("service"), "serviceUserid" to account.str("serviceUserid"), "name" to account.str("name"),
            "screenname" to account.str("username")))
    sendJson(call.ex, userInfo(user))
}

/** The legacy profile update: only the given fields change; a username in use by another user is refused. */
private fun ApiServer.updateProfile(call: ApiServer.Call, user: JsonObject) {
    val p = call.params
    val username = p.one("username")?.trim()
    when {
        username != null && username.isNotEmpty() && !USERNAME.matches(username) -> fail(call, "A username has 3 to 15 letters, digits or underscores.")
        username != null && users.any { it !== user && it.str("username").equals(username, true) } -> fail(call, "That username is taken.")
        p.one("description").orEmpty().length > 150 -> fail(call, "The bio is too long.")
        else -> {
            p.one("realName")?.let { user.addProperty("realName", it) }
            p.one("image")?.let { user.addProperty("image", it) }
            p.one("description")?.let { user.addProperty("description", it) }
            if (!username.isNullOrEmpty()) user.addProperty("username", username)
            sendJson(call.ex, userInfo(user))
        }
    }
}
