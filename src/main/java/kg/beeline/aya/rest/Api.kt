package kg.beeline.aya.rest

object Api {
    // The one setting for the backend's address; the start and the tests point it at a local server.
    var baseUrl: String = "https://service.example/api"
    /**
     * Both endpoints share baseUrl and are built from it each time they are read.
     */
    val masters: String get() = "$baseUrl/v1/masters"
    val services: String get() = "$baseUrl/v1/services/parents/grouped"
}
