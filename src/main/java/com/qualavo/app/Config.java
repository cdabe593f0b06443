/*
 * Collects the constants the app shares: the site addresses, endpoint paths written without a
 * leading slash to match BASE_URL's trailing slash, network timeouts in seconds, preference names,
 * prefixes and suffixes for encrypted and temporary files, paging limits and the cipher settings.
 */
package com.qualavo.app;

public final class Config {

    public static final Config INSTANCE = new Config();

    public static final String ABOUT_URL = "https://bookstore.example/%d8%af%d8%b1%d8%a8%d8%a7%d8%b1%d9%87-%d8%a2%db%8c%d8%b5%d8%af%d8%b1/";

    public static final String BASE_URL = "https://bookstore.example/wp-json/";

    public static final String BOOKS_CACHE_PREFS = "books_cache";

    /**
     * Half of NETWORK_TIMEOUT_SECONDS; both values are in seconds.
     */
    public static final long CONNECT_TIMEOUT_SECONDS = 15;

    public static final String CONTENT_CACHE_PREFS = "content_cache";

    public static final String ENCRYPTED_FILE_PREFIX = "book_";

    public static final String ENCRYPTED_FILE_SUFFIX = ".enc";

    public static final String ENDPOINT_BROWSER_LOGIN = "bookapi/v1/browser-login";

    public static final String ENDPOINT_LOGIN = "jwt-auth/v1/token";

    public static final String ENDPOINT_MY_BOOKS = "bookapi/v1/my-books";

    public static final String ENDPOINT_MY_COURSES = "bookapi/v1/my-courses";

    public static final String ENDPOINT_MY_PODCASTS = "bookapi/v1/my-podcasts";

    public static final String ENDPOINT_OTP_REQUEST = "myapp/v1/otp/request";

    public static final String ENDPOINT_OTP_VERIFY = "myapp/v1/otp/verify";

    public static final String FORGOT_PASSWORD_URL = "https://bookstore.example/sigin/?redirect_to=https%3A%2F%2Fbookstore.example%2Fmy-account%2F";

    public static final int GRID_SPAN_COUNT = 3;

    /**
     * 16 bytes is the AES block size, which is also the length of the counter block CTR mode takes
     * as its IV.
     */
    public static final int IV_SIZE = 16;

    public static final String KEY_ALIAS = "qualavo_book_encryption_key";

    public static final String LOG_FILE_NAME = "app_logs.txt";

    public static final int MAX_PAGES = 50;

    public static final long NETWORK_TIMEOUT_SECONDS = 30;

    public static final int PDF_BUFFER_SIZE = 8192;

    public static final String PDF_PROGRESS_PREFS = "pdf_progress";

    public static final int PER_PAGE = 100;

    public static final String REGISTER_URL = "https://bookstore.example/sigin/?redirect_to=https%3A%2F%2Fbookstore.example%2Fmy-account%2F#";

    public static final String REVERSE_FILE_PREFIX = "reverse_";

    public static final String TEMP_FILE_PREFIX = "temp_";

    public static final String TEMP_FILE_SUFFIX = ".pdf";

    /**
     * CTR mode turns AES into a stream cipher, so no padding is needed and ciphertext length
     * equals plaintext length.
     */
    public static final String TRANSFORMATION = "AES/CTR/NoPadding";

    public static final String WEBSITE_URL = "https://bookstore.example/";

    private Config() {
    }
}
