/*
 * Replaces the photo service's (GotPhoto's) web API, which can't be had here: a small HTTP server
 * on this machine (127.0.0.1 only) that answers the calls of app.api.AuthService and
 * app.api.ApiService, keeping its accounts, tokens, jobs, subjects and passwords in memory.
 * NetworkModule's default base URLs point at its default port (8765). Start it on its own with
 * main() (port from the first argument or -Dphotoservice.stub.port), or from code/tests with
 * GotPhotoStubServer(port = 0).start() and the photoservice.*.url system properties.
 */
package gotphoto

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class GotPhotoStubServer(
    private val username: String = DEFAULT_USERNAME,
    private val password: String = DEFAULT_PASSWORD,
    private val requestedPort: Int = DEFAULT_PORT
) {
    private class Job(val id: String, val name: String, val status: String, val created: String)
    private class Subject(val jobId: String, var fields: Map<String, String>)
    private class Password(val jobId: String, val subjectId: String, val type: String)
    private class Reply(val status: Int, val body: Any?)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var nextId = 9001

    // Each access token is good for TOKEN_LIFETIME seconds; a refresh token can be used once.
    private val accessTokens = mutableSetOf<String>()
    private val refreshTokens = mutableSetOf<String>()

    private val jobs = listOf(
        Job("101", "Lindenschule spring 2024", "active", "2024-03-04T08:00:00Z"),
        Job("102", "Kita Sonnenschein 2024", "active", "2024-05-13T07:30:00Z")
    )
    private val subjects = LinkedHashMap<String, Subject>()
    private val passwords = LinkedHashMap<String, Password>()

    init {
        seed("101", "Anna", "Berg", "1a")
        seed("101", "Ben", "Kurz", "1a")
        seed("101", "Carla", "Ode", "2b")
        seed("102", "Dana", "Fox", "Red group")
    }

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): GotPhotoStubServer {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun seed(jobId: String, firstName: String, lastName: String, group: String) {
        val subjectId = newId()
        subjects[subjectId] = Subject(
            jobId,
            mapOf("id" to subjectId, "first_name" to firstName, "last_name" to lastName, "group" to group)
        )
        passwords[newId()] = Password(jobId, subjectId, "photo")
    }

    private fun newId() = (nextId++).toString()

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) {
                route(
                    exchange.requestMethod,
                    exchange.requestURI.path.trim('/').split('/'),
                    query(exchange.requestURI.rawQuery),
                    exchange.requestHeaders.getFirst("Authorization"),
                    body
                )
            }
        } catch (e: JsonParseException) {
            error(400, "invalid_request")
        } catch (e: Exception) {
            error(500, e.toString())
        }
        try {
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1)
            } else {
                val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        } finally {
            exchange.close()
        }
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, authorization: String?, body: String): Reply {
        if (path == listOf("oauth", "token")) {
            return if (method == "POST") token(json(body)) else error(405, "method_not_allowed")
        }
        val token = authorization?.removePrefix("Bearer ")
        if (token == null || token == authorization || token !in accessTokens) return error(401, "invalid_token")

        return when {
            path == listOf("jobs") && method == "GET" -> page(jobs.map { jobJson(it) }, query)
            path.size == 3 && path[0] == "jobs" && path[2] == "subjects" -> {
                val jobId = path[1]
                if (jobs.none { it.id == jobId }) return error(404, "job_not_found")
                when (method) {
                    "GET" -> page(passwords.filter { it.value.jobId == jobId }.map { entryJson(it.key) }, query)
                    "POST" -> createSubject(jobId, json(body))
                    else -> error(405, "method_not_allowed")
                }
            }
            path.size == 2 && path[0] == "subjects" -> {
                val subject = subjects[path[1]]
                if (subject == null || subject.jobId != query["job_id"]) return error(404, "subject_not_found")
                when (method) {
                    "PUT" -> {
                        subject.fields = strings(json(body)) + ("id" to path[1])
                        Reply(200, mapOf("resource_id" to path[1]))
                    }
                    "DELETE" -> {
                        subjects.remove(path[1])
                        passwords.values.removeAll { it.subjectId == path[1] }
                        Reply(204, null)
                    }
                    else -> error(405, "method_not_allowed")
                }
            }
            path == listOf("passwords") && method == "POST" -> createPassword(json(body))
            path.size == 2 && path[0] == "passwords" -> {
                if (path[1] !in passwords) return error(404, "password_not_found")
                when (method) {
                    "GET" -> Reply(200, entryJson(path[1]))
                    "DELETE" -> {
                        passwords.remove(path[1])
                        Reply(204, null)
                    }
                    else -> error(405, "method_not_allowed")
                }
            }
            else -> error(404, "not_found")
        }
    }

    private fun token(request: Map<String, Any?>): Reply {
        when (request["grant_type"]) {
            "password" ->
                if (request["username"] != username || request["password"] != password) {
                    return error(401, "invalid_grant")
                }
            "refresh_token" ->
                if (!refreshTokens.remove(request["refresh_token"])) return error(401, "invalid_grant")
            else -> return error(400, "unsupported_grant_type")
        }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens += access
        refreshTokens += refresh
        return Reply(200, mapOf("access_token" to access, "expires_in" to TOKEN_LIFETIME, "refresh_token" to refresh))
    }

    private fun createSubject(jobId: String, request: Map<String, Any?>): Reply {
        val subjectId = newId()
        subjects[subjectId] = Subject(jobId, strings(request) + ("id" to subjectId))
        return Reply(201, mapOf("resource_id" to subjectId))
    }

    private fun createPassword(request: Map<String, Any?>): Reply {
        // Gson reads JSON numbers as Double.
        val jobId = (request["job_id"] as? Double)?.toLong()?.toString()
        val subjectId = (request["subject_id"] as? Double)?.toLong()?.toString()
        val subject = subjects[subjectId]
        if (jobId == null || subject == null || subject.jobId != jobId) return error(422, "unknown_job_or_subject")
        val passwordId = newId()
        passwords[passwordId] = Password(jobId, subjectId!!, request["type"] as? String ?: "photo")
        return Reply(201, mapOf("resource_id" to passwordId))
    }

    private fun jobJson(job: Job) =
        mapOf("id" to job.id, "name" to job.name, "status" to job.status, "created" to job.created)

    /** A password as the subjects list and the password details give it. */
    private fun entryJson(passwordId: String): Map<String, Any> {
        val entry = passwords.getValue(passwordId)
        return mapOf(
            "id" to passwordId,
            "uri" to "/passwords/$passwordId",
            "barcode" to "PW$passwordId",
            "type" to entry.type,
            "subject" to subjects.getValue(entry.subjectId).fields,
            "job" to jobJson(jobs.first { it.id == entry.jobId })
        )
    }

    /** limit entries from page (counted from 1); without limit, all entries. */
    private fun page(entries: List<Any>, query: Map<String, String>): Reply {
        val limit = query["limit"]?.toIntOrNull()
        val page = query["page"]?.toIntOrNull() ?: 1
        if ((query["limit"] != null && (limit == null || limit < 1)) || page < 1) return error(400, "invalid_paging")
        if (limit == null) return Reply(200, entries)
        return Reply(200, entries.drop((page - 1) * limit).take(limit))
    }

    @Suppress("UNCHECKED_CAST")
    private fun json(body: String): Map<String, Any?> =
        (gson.fromJson(body, Map::class.java) as Map<String, Any?>?) ?: emptyMap()

    private fun strings(map: Map<String, Any?>): Map<String, String> =
        map.filterValues { it != null }.mapValues { it.value.toString() }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun error(status: Int, message: String) = Reply(status, mapOf("error" to message))

    companion object {
        const val DEFAULT_PORT = 8765
        const val DEFAULT_USERNAME = "photographer"
        const val DEFAULT_PASSWORD = "secret"
        const val TOKEN_LIFETIME = 3600L

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt()
                ?: System.getProperty("photoservice.stub.port")?.toInt()
                ?: DEFAULT_PORT
            val server = GotPhotoStubServer(requestedPort = port).start()
            println("GotPhoto stand-in on ${server.baseUrl} (user $DEFAULT_USERNAME)")
        }
    }
}
