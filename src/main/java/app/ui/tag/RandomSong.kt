/*
 * Holds a song's title, artist and video id, mapped from JSON keys through Gson annotations. It
 * also holds a fixed built-in list of songs and two marker values. Callers read youtubeUrl to get
 * a watch link built from the id.
 */
package app.ui.tag

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to empty, so an instance can be built from a title alone, as the markers
 * are.
 */
data class RandomSong(
    @SerializedName("title") val title: String = "",
    @SerializedName("artist") val artist: String = "",
    @SerializedName("youtubeId") val youtubeId: String = ""
) {
    /**
     * Recomputed on every read by appending youtubeId as the v query parameter of a YouTube watch
     * URL. For LOADING and EMPTY the id is empty, so the parameter has no value.
     */
    val youtubeUrl: String
        get() = "https://www.youtube.com/watch?v=$youtubeId"

    companion object {
        /**
         * The two markers differ only by title. Data-class equality compares all three fields, so
         * any RandomSong built with just the title "loading" equals LOADING.
         */
        val LOADING = RandomSong("loading")
        val EMPTY = RandomSong("empty")

        /**
         * Titles in this list are not unique; "One" appears twice with different artists. Code
         * that must tell entries apart has to compare more than the title. arrayOf gives a mutable
         * array, so a replaced element is seen by every reader of SONGS.
         */
        val SONGS = arrayOf(
            RandomSong("Snuff", "Slipknot", "W9y8aUi3qFY"),
            RandomSong("Here Comes The Sun", "The Beatles", "GKdl-GCsNJ0"),
            RandomSong("I Won't Give Up", "Jason Mraz", "TdN5GyTl8K0"),
            RandomSong("Easy Come Easy Go", "Imagine Dragons", "JllKk2V8ix0"),
            RandomSong("Monster", "Shawn Mendes, Justin Bieber", "MPbUaIZAaeA"),
            RandomSong("Lucky (feat. Colbie Caillat)", "Jason Mraz", "acvIVA9-FMQ"),
            RandomSong("Antisocial", "Ed Sheeran & Travis Scott", "CfkxLRuSteI"),
            RandomSong("Dont Stop Me Now", "Queen", "qaH7exO9GzQ"),
            RandomSong("Come Around Me", "Justin Bieber", "X-lqRU3COow"),
            RandomSong("Take Me Out", "Franz Ferdinand", "GhCXAiNz9Jo"),
            RandomSong("Blinding Lights", "The Weeknd", "XwxLwG2_Sxk"),
            RandomSong("Gimme What I Want", "Miley Cyrus", "_knNYThfGOQ"),
            RandomSong("Oh, Pretty Woman", "Roy Orbison", "3KFvoDDs0XM"),
            RandomSong("Hero", "Enrique Iglesias", "3gAJWGYRHVU"),
            RandomSong("Dont Dream Its Over", "Crowded House", "-5QA0Y3Yjlc"),
            RandomSong("Stitches", "Shawn Mendes", "VbfpW0pbvaU"),
            RandomSong("All Of Me", "John Legend", "ngq5Aw0Q6rQ"),
            RandomSong("Glitch", "Taylor Swift", "Y2a73EvnZ4s"),
            RandomSong("I Will Always Love You", "Whitney Houston", "T9Ybsvw_0p4"),
            RandomSong("I Love Rock 'n' Roll", "Joan Jett", "iC8oP4Z_xPw"),
            RandomSong("Layla", "Eric Clapton", "5dCSUD37qxQ"),
            RandomSong("Can't Stop", "Red Hot Chili Peppers", "8DyziWtkfBw"),
            RandomSong("Supermarket Flowers", "Ed Sheeran", "bIB8EWqCPrQ"),
            RandomSong("Help", "The Beatles", "MKUex3fci5c"),
            RandomSong("Give Me Love", "Ed Sheeran", "ZFk3aOvAUvc"),
            RandomSong("Kashmir (Remaster)", "Kashmir", "tzVJPgCn-Z8"),
            RandomSong("Another Brick In The Wall Part 2", "Pink Floyd", "34ZmKbe5oG4"),
            RandomSong("Release", "Imagine Dragons", "XnKgoev55LM"),
            RandomSong("You're Still The One", "Shania Twain", "J6cNvjOn4gM"),
            RandomSong("Grenade", "Bruno Mars", "SR6iYWJxHqs"),
            RandomSong("Santeria", "Sublime", "k3ZeUL4fRyk"),
            RandomSong("Stoned", "Ed Sheeran", "69izQLfoi3w"),
            RandomSong("This Love (Taylor's Version)", "Taylor Swift", "mvxQYPR4lmU"),
            RandomSong("The Greatest Showman - Never Enough", "Loren Allred", "3OlxmhfYDnk"),
            RandomSong("Highway To Hell", "AC/DC", "LMuDrj5BpM0"),
            RandomSong("Hearts Don't Break Round Here [Official Audio]", "Ed Sheeran", "20pAJPNaAyw"),
            RandomSong("Here I Am To Worship", "Chris Tomlin", "ZUh8ltwxB_I"),
            RandomSong("Until I Found You (Em Beihold Version)", "Em Beihold", "kPlSyYtE63M"),
            RandomSong("Coney Island", "Taylor Swift feat. The National", "c_p_TBaHvos"),
            RandomSong("Heaven", "Niall Horan", "4G9LwTTnn_k"),
            RandomSong("Run (Taylor's Version)", "Taylor Swift", "flv8AEWrRMI"),
            RandomSong("Harana", "Parokya ni Edgar", "4uzgcpSR-_4"),
            RandomSong("Welcome To The Black Parade", "My Chemical Romance", "RRKJiM9Njr8"),
            RandomSong("Cornelia Street", "Taylor Swift", "VikHHWrgb4Y"),
            RandomSong("Lost", "Linkin Park", "7NK_JOkuSVY"),
            RandomSong("Forever My Love", "J Balvin & Ed Sheeran", "bqtMJ391poA"),
            RandomSong("Seven", "Taylor Swift", "pEY-GPsru_E"),
            RandomSong("You And I", "One Direction", "aBJrbFdGFyw"),
            RandomSong("Sweet Caroline", "Neil Diamond", "jzXt7YvK9Hw"),
            RandomSong("Man In The Mirror", "Michael Jackson", "PivWY9wn5ps"),
            RandomSong("You Never Know Lyrics (Color Coded Lyrics)", "BLACKPINK", "Q9rEE-6Tafo"),
            RandomSong("Cant Help Falling In Love", "Elvis Presley", "MqazV4hbu8E"),
            RandomSong("Africa", "Toto", "FTQbiNvZqaY"),
            RandomSong("I Will Follow You Into The Dark", "Death Cab for Cutie", "NDHY1D0tKRA"),
            RandomSong("Cheap Thrills (Performance Edit)", "Sia", "31crA53Dgu0"),
            RandomSong("High", "Miley Cyrus", "uQNa4b5ZROU"),
            RandomSong("The Truth Untold", "BTS feat. Steve Aoki", "WMDgIBX6qSQ"),
            RandomSong("Reelin In The Years", "Steely Dan", "4dPRGfGmCmU"),
            RandomSong("Yebbas Heartbreak", "Drake feat. YEBBA", "9rlW2rUzyn0"),
            RandomSong("Hysteria", "Muse", "3dm_5qWWDV8"),
            RandomSong("One Day", "Matisyahu", "WRmBChQjZPs"),
            RandomSong("Stolen Dance", "Milky Chance", "iX-QaNzd-0Y"),
            RandomSong("Free Fallin", "Tom Petty", "SccggMlZQtw"),
            RandomSong("One", "Ed Sheeran", "Ix9NXVIbm2A"),
            RandomSong("Side To Side", "Ariana Grande ft. Nicki Minaj", "SXiSVQZLje8"),
            RandomSong("Telepathy", "BTS", "ktCYLb_GQws"),
            RandomSong("Cold As You", "Taylor Swift", "ckjjD_MgnWE"),
            RandomSong("Last Resort (Squeaky Clean Version)", "Papa Roach", "j0lSpNtjPM8"),
            RandomSong("Mr Blue Sky", "Electric Light Orchestra", "aQUlA8Hcv4s"),
            RandomSong("Boyfriend", "Justin Bieber", "xYoxBQ03wUQ"),
            RandomSong("Stay With Me", "Sam Smith", "pB-5XG-DbAA"),
            RandomSong("One", "Metallica", "WM8bTdBs-cw"),
            RandomSong("While My Guitar Gently Weeps", "The Beatles", "VJDJs9dumZI"),
            RandomSong("Impossible", "James Arthur", "Mhj15W23IjA"),
            RandomSong("Sandman", "Ed Sheeran", "lagKeiqYKz8"),
            RandomSong("Anyone (Lyrics)", "Justin Bieber", "O-1my1K79is"),
            RandomSong("That's What Love Is", "Justin Bieber", "5grPXVPBM14"),
            RandomSong("Home", "Michael Bublé", "lbSOLBMUvIE"),
            RandomSong("Tennessee Whiskey", "Chris Stapleton", "4zAThXFOy2c"),
            RandomSong("Dancing On My Own", "Calum Scott", "q31tGyBJhRY"),
            RandomSong("Dammit", "blink-182", "sT0g16_LQaQ"),
            RandomSong("American Idiot lyrics [1080p]", "Green Day", "a1BS7XnEZqc"),
            RandomSong("Let Me Love You ft. Justin Bieber", "DJ Snake", "euCqAq6BRa4"),
            RandomSong("What's Up", "4 Non Blondes", "6NXnxTNIWkc"),
            RandomSong("All Along The Watchtower", "The Jimi Hendrix Experience", "TLV4_xaYynY"),
            RandomSong("Come Together", "The Beatles", "oolpPmuK2I8"),
            RandomSong("You Belong With Me", "Taylor Swift", "usSuZ-lwuuY"),
            RandomSong("Shots", "Imagine Dragons", "qQrgto184Tk"),
            RandomSong("Honky Tonk Women", "The Rolling Stones", "hqqkGxZ1_8I"),
            RandomSong("Try Everything", "Shakira", "jpqV3dzYOgk"),
            RandomSong("House Of The Rising Sun", "The Animals", "N4bFqW_eu2I"),
            RandomSong("Don't Check On Me", "Chris Brown", "_EAZkeldmWI"),
            RandomSong("Voodoo Child Slight Return", "Jimi Hendrix", "IZBlqcbpmxY"),
            RandomSong("10000 Reasons Bless The Lord ", "Matt Redman", "XtwIT8JjddM")
        )

    }
}
