package kg.beeline.aya.rest

object Api {
    private const val baseUrl: String = "https://service.example/api"
    /**
     * Both endpoints share baseUrl and inline as compile-time strings.
     */
    const val masters: String = "$baseUrl/v1/masters"
    const val services: String = "$baseUrl/v1/services/parents/grouped"
}
