/*
 * Shows the vocabulary list for one lesson and reads the selected entry aloud with Android
 * text-to-speech. The book and lesson come from the launching intent. Book "1" takes its words
 * from the built-in words table, and any other book fetches a comma-separated list from a server
 * without blocking onCreate. Tapping a row copies it into the text field, and the speak button
 * passes that text to the engine. The engine is created in onCreate and replaced when an accent
 * radio button is clicked; each time it finishes starting, onInit sets the UK or US locale from
 * the checked button and speaks the current text once.
 */
package com.lannenia.witchsapp;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which covers the three-argument speak
 * call used below API 21.
 */
@SuppressWarnings("deprecation")
public class AudioActivity extends AppCompatActivity implements TextToSpeech.OnInitListener{
    /**
     * This engine is replaced, not reused, when the accent changes, so code must read it from the
     * field at the moment of use rather than keep its own reference.
     */
    private TextToSpeech tts;
    private Button btnSpeak;
    private EditText txtText;
    private RadioButton rdbUk, rdbUS;
    /**
     * These are raw intent extras; lessonId stays text and is parsed to a number only for book
     * "1".
     */
    String bookId, bookName, lessonId;
    /**
     * The database helper is opened in onCreate and closed in onDestroy; nothing else in this
     * class uses it.
     */
    DatabaseHelper banco;
    ListView listView;
    /**
     * This list backs the list adapter and is read by the row click handlers. The remote branch
     * swaps it for a fixed-size list from Arrays.asList, so it must not be added to after that.
     */
    List<String> items;

    /**
     * Built-in vocabulary for book "1": row n-1 holds lesson n, so lesson "3" shows the row
     * starting with "TO SPEAK". Entries are stored in upper case, some repeat across rows, and
     * they are shown as written and lower-cased only when spoken.
     */
    String[][] words = {new String[]{"TO WANT","TO DRINK","TO LIKE","I","AND","OR",
            "WITH","YES","YOU","MY","DRINK","COFFEE","MILK","BEER","SHIRT","COAT",
            "SHOES","MOTHER","FATHER","SISTER","LEMONADE","WATER","JUICE","RED",
            "WHITE","BLACK","TODAY","NOW","TOMORROW","THANKS", "THANK YOU",
            "THANK YOU VERY MUCH", "YOU ARE WELCOME", "GOOD MORNING",  "GOOD AFTERNOON",
            "GOOD EVENING", "GOOD NIGHT"},

            new String[]{"TO HAVE", "TO NEED","TO WEAR","A","IS","WITH ME",
                    "YOUR","BOY","GUY","BOYFRIEND","BELT","DRESS",
                    "SCARF","WINE","YELLOW","BROWN","ONLY","GIRL",
                    "BROTHER","GIRLFRIEND","SKIRT","SUIT","(BATH) ROBE","BUT",
                     "GREEN", "BLUE","FRIEND","TONIGHT","OVER THERE","TOMORROW MORNING",
                    "HI", "HELLO", "PLEASE", "I’M SORRY", "GOOD BYE"},

            new String[]{"TO SPEAK", "TO SEE", "TO EAT", "ENGLISH","APPLE","NEIGHBOR",
                    "MEAT","SON","CHEESE","ICE CREAM","CHILDREN","SPANISH",
                    "PORTUGUESE","FISH","BREAD","DAUGHTER","HAM","GRAPES",
                    "SODA","AN","WHAT","THE","IN THE MORNING","IN THE EVENING",
                    " IN THE AFTERNOON","AT NIGHT"},

            new String[]{"TO WORK", "TO PLAY", "TO GO", "WHERE","IN","THIS",
                    "BEACH","THEATER","OFFICE","TEACHER","TEA","SCHOOL",
                    "MARKET","CUP","OF", "THE GUITAR","THE DRUMS","THE PIANO",
                    "SOCCER","CARS","THE MOVIES","SHOP","GLASS",
                    "HAMBURGER","EVERY DAY", "EVERY MORNING", "EVERY WEEK"},

            new String[]{"TO STUDY","TO WRITE","TO START","HOW MANY","WHEN","IT",
                    "E-MAIL","ALONE","CLASS","COKE","T-SHIRT","PEN",
                    "NEW","MESSAGE","JOB","BOOK","HOMEWORK","SPRITE",
                    "FRUIT","PENCIL","OLD","APARTMENT","THIS MORNING",
                    "THIS EVENING", "THIS AFTERNOON", "WHY", "BECAUSE"},

            new String[]{"TO BUY","TO GIVE","TO READ","FOR"," IN THE","HOW",
                    "THIS","THAT","TOYS","DOLL","DOG","CAT",
                    "TABLE","MAGAZINE","RING","PINK","BALL","BICYCLE",
                    "TIME","ABOUT","KITCHEN","NEWSPAPER","BRACELET",
                    "ORANGE","HOW ARE YOU?","WHAT´S UP?","I´M FINE. THANKS"},

            new String[]{"TO HELP","TO VISIT","TO SHOW","DOWNTOWN","AT HOME","ZOO",
                    "FARM","MONKEY","BIG","FAVORITE","MONEY","HOUSE",
                    "SOMETIMES","LION","TIGER","SNAKE","SMALL","NOTEBOOK",
                    "PARENTS","ANIMAL","FAMILY","ON THE","ON THE WEEKEND","ON THE FARM"},

            new String[]{"TO KNOW","TO SELL","TO PREFER","PROBLEM","NOSE","LIPS",
                    "DOCTOR","AT THE","CHINA","INSECT","COW","COWS",
                    "EYES","MOUTH","FACE","LONDON","MEXICO", "ANT", "OX",
                    "OXEN", "DAY", "MONTH", "WEEK", "YEAR", "ONE", "TWO", "THREE", "FOUR",
                    "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE",
                    "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
                    "NINETEEN", "TWENTY"},

            new String[]{"TO GET UP","TO TAKE","TO LISTEN (TO)","RADIO","EARLY",
                    "MECHANIC","SONG","BIRDS","WOODS","SPEAKER","AMUSEMENT PARK",
                    "MUSIC","LATE","HOSPITAL","PARK","DELICIOUS","MOUNTAINS",
                    "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY", "NINETY", "ONE HUNDRED",
                    "EXCUSE ME", "VERY WELL", "A HUNDRED", "ONE THOUSAND", "A THOUSAND", "SOMETHING", "ANYTHING"},

            new String[]{"TO COME","TO DRIVE","TO SPEND (ON)","SO","RARELY (SELDOM)",
                    "PARTY","FUNNY","SWEET","LEG","COMFORTABLE","VACATION",
                    "EARRINGS","MANY","NEVER","ARM","SWEETS","PEOPLE",
                    "NECKLACE","TRUCK","HAND","MUCH","VERY FAST","ON VACATION",
                    "ALL RIGHT","A LOT OF", "LOTS OF", "A LOT"},

            new String[]{"TO HAVE DINNER","TO WATCH","TO HAVE LUNCH","AT","A QUARTER",
                    "HALF","UNTIL","TILL","MIDNIGHT","AIRPORT","DICTIONARY","BED",
                    "USUALLY","TEST","A.M.","ALWAYS","NOON","THEN","DURING",
                    "BEDROOM","BOOKSTORE","TELEVISION","P.M.","IT'S TIME TO", "AROUND"},

            new String[]{"TO STAY","TO TEACH (HOW)","TO UNDERSTAND","SHE","HE",
                    "IT","CHEST","HAIR","EARS","AFTER","ENGINEER","BRAZILIAN",
                    "BEAUTIFUL","UGLY","STOMACH","FRENCH","BEFORE","DENTIST",
                    "SINGER","POP MUSIC","COME HERE","LET´S GO","DOES"," DOESN’T"},

            new String[]{"TO CLOSE","TO BRUSH","TO DO","I","YOU","SHE","HE","IT","WE","YOU ALL","YOU GUYS",
                    "THEY","TOOTH","TOOTHBRUSH","DOOR","EXERCISE","LESSON","COURSE",
                    "OFTEN","TEETH","PERSON","WINDOW","THING","HELP","FAVOR","TOOTHPASTE",
                    "OF COURSE","DO ME A FAVOR","SAME","ANY"},

            new String[]{"TO WASH","TO USE","TO COMB","FOR BREAKFAST",
                    "FOR LUNCH","FOR DINNER","TOAST","HAIRBRUSH","CEREAL","CITY",
                    "SHOWER HEAD","SHOWER","SOAP","COMB","BATHTUB","SHAMPOO",
                    "TOWEL","BATH","TO TAKE A SHOWER","TO TAKE A BATH",
                    "ONCE A DAY", "ONCE A WEEK", "ONCE A MONTH",
                    "TWICE A DAY", "TWICE A WEEK", "TWICE A MONTH", "AN HOUR"},

            new String[]{"TO COOK","TO LEARN (HOW)","TO TRY","HERE","THERE","FOOD",
                    "JAPANESE", "ITALIAN", "TOO","SOUR","SALTY","SNACK BAR","COOK",
                    "MEAL","GERMAN","AMERICAN","YOUNG","BITTER","MAID","RESTAURANT",
                    "PEANUT BUTTER", "TOO SOUR", "TOO SALTY", "TOO YOUNG", "TOO BITTER",
                    "MY", "YOUR", "HIS", "HER", "ITS"},

            new String[]{"TO PREPARE","TO ADMIRE","TO COMPLETE","PREPARATION","ADMIRATION","SMART",
                    "PRESENT","IMPORTANT","ANXIOUS","LARGE","POTENTIAL","PRESENCE","CHARITY","DISHES",
                    "CO-WORKER","EVERYBODY","TO GET ALONG","TO GET ON","CLICK","WORKER","ADMIRER","READER",
                    "BUYER","SPEAKER","PLAYER","SINGER"},

            new String[]{"TO LIVE","TO TALK TO","TO OPEN","FROM","STILL","PET","LIVER","HEART","NEAR",
                                "UNCLE","SIDEWALK","MORE","LAMP","KIDNEY","INTESTINE","HEALTH","AUNT","WORRIED","LESS","FAR FROM","WORRIED ABOUT","A LITTE",
                                "OUR","YOUR","THEIR"},

            new String[]{"TO SHAVE","TO CORRECT","TO REMEMBER","SHAVING CREAM","SHAVER","RAZOR BLADE",
                    "OPEN","BEARD","CONVERSATION","COLOR","COLOUR","BLACKBOARD","WHITEBOARD","CORRECT","CLOSED","SOCIAL",
                    "TEXT","CHALK","CHIN","CONTENT","CORRECTION", "AT TWO O’CLOCK SHARP", "SEE YOU TOMORROW", "SEE YOU LATER", "IN (THE)", "ON (THE)", "AT (THE)"},

            new String[]{"YESTERDAY","LAST","SHORTS","RICE","BEAN","NEXT","MOTORCYCLE","PANTS","MANAGER","AGO",
                    "RELATIVES","CLOSET","JUST","AGAIN","LAST NIGHT","NEXT WEEK", "SUNDAY", "MONDAY", "TUESDAY",
                    "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "WANTED", "LIKED", "NEEDED",
                    "WORKED", "PLAYED", "STUDIED", "STARTED", "DID", "DIDN’T"},

            new String[]{"HUSBAND", "WIFE","PASTA","FRENCH FRIES","BY BUS","BY CAR","BY BICYCLE",
                    "BY TRAIN","ON FOOT","INFORMATION","GAME","WHO","CHECKS","HOW LONG","HOW MANY TIMES",
                    "BANK MANAGER","KITCHEN TABLE","BIRTHDAY PARTY","SPANISH CLASS", "CREDIT CARD",
                    "BEAUTIFUL BEACH","UGLY GUY","LONG HAIR","HELPED","VISITED","STAYED","SHOWED",
                    "PREFERRED","SHAVED","LISTENED TO","CLOSED","TALKED TO","OPENED","PREPARED",
                    "WATCHED","ME","YOU","HER","HIM","IT"},

            new String[]{"BRUSHED","USED","COOKED","TRIED","ADMIRED","REMEMBERED","WASHED","COMBED","LEARNED","LEARNT","COMPLETED","LIVED",
                    "MAN","MEN","WOMAN","WOMEN","CHILD","CHILDREN","TOGETHER","SECOND", "EARTH","OCEAN", "STAR", "TREE", "ALL", "MINUTE",
                    "PLANET","SEA","MOON","CLASSMATE","CORRECTED","NICE TO MEET YOU","IT’S MY PLEASURE","HOW MUCH","US","YOU","THEM"},

            new String[]{"DRANK","HAD","WORE","SPOKE","SAW","ATE","WENT","BY MYSELF", "BY YOURSELF", "EVERYTHING", "CLASSICAL MUSIC", "WONDERFUL","STUDENT",
                    "EXCELLENT","CHOCOLATE CAKE","CHICKEN SOUP","POST OFFICE","POOR","LEMON","LIME","COOKIES","DESSERT","CUSTOMER","BE QUIET",
                    "RICH","THAT’S A SHAME","I AM","I’M NOT","AM I?","YOU ARE","YOU AREN’T","ARE YOU?"},

            new String[]{"WROTE","BOUGHT","GAVE","READ","KNEW","SOLD","GOT UP","BY HIMSELF", "BY HERSELF","BY ITSELF","FRUIT SALAD","BUSINESS","BUSINESSMAN",
                    "SOMEONE","SOMEBODY", "ANYONE","ANYBODY","JANUARY","FEBRUARY","MARCH","APRIL","MAY","JUNE","JULY","AUGUST","SEPTEMBER","OCTOBER","NOVEMBER","DECEMBER",
                    "ADDRESS","MUSEUM","COUSIN","TO TAKE A TRIP","TO TAKE MEDICINE","TO TAKE A BUS","HE IS","HE ISN’T","IS HE?","SHE IS","SHE ISN’T","IS SHE?",
                    "IT IS","IT ISN’T","IS IT?"},

            new String[]{"TOOK","CAME","DROVE","SPENT","HAD DINNER", "HAD LUNCH", "TAUGHT", "UNDERSTOOD", "DID","BY OURSELVES", "BY YOURSELVES", "BY THEMSELVES",
                    "COUNTRY","NEPHEW","SHORT","ALMOST","MIDDLE","PICTURES","HANDSOME","COP","NIECE","TALL","PRETTY","SECRETARY","FLOWER","STUPID","WHAT’S YOUR NAME?","HOW OLD ARE YOU?",
                    "WE ARE","WE AREN’T","ARE WE?","YOU GUYS ARE","YOU GUYS AREN’T","ARE YOU GUYS?","THEY ARE","THEY AREN’T","ARE THEY?"},

            new String[]{"TO WAKE UP", "TO LEAVE", "TO BRING", "OTHER", "ANOTHER", "OUT", "DIFFICULT", "LIBRARY", "GEOGRAPHY", "COMPANY",
                    "COLD", "MATH", "EASY", "WARM", "SCIENCE", "UNIVERSITY", "SWEATER", "SPRING", "SUMMER", "WINTER", "FALL", "AUTUMN"},

            new String[]{"TO SLEEP", "TO BELIEVE", "TO BUILD", "TIRED", "EXHAUSTED", "HOT", "PLUMBING", "BATHROOM", "DRUGSTORE", "LAKE",
                    "GAS STATION", "SERVICE STATION", "HIGHWAY", "POLICE", "WAITER", "PHARMACY", "RIVER", "SLOWLY", "GARAGE", "MAYBE", "WHAT HAPPENED"},

            new String[]{"TO WAIT (FOR)", "TO WALK", "TO GO SHOPPING", "NOTHING", "WITHOUT", "INSIDE", "OUTSIDE", "MALL", "CLOTHES", "BRIDGE",
                    "FOREST", "SUBURBS", "PAINKILLER", "LIGHT", "SICK", "ROAD", "ICE", "I DON´T KNOW YET", "TOWARD(S)", "WAIT A MINUTE"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays; it is set
        // before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_audio);

        // The intent must carry bookId and lessonId, since below bookId is compared and lessonId
        // is parsed or sent without a null check.
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        lessonId = getIntent().getStringExtra("lessonId");
        // This throws NullPointerException if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Listening: " + bookName + " - Lesson "+lessonId);
        // Passing this as the listener makes onInit run once the engine has started, and onInit
        // reads btnSpeak and rdbUS, which are assigned on the next lines.
        tts = new TextToSpeech(this,this);
        listView=(ListView) findViewById(R.id.listView);
        btnSpeak = (Button) findViewById(R.id.btnSpeak);
        txtText = (EditText) findViewById(R.id.txtText);
        rdbUk = (RadioButton) findViewById(R.id.uk);
        rdbUS = (RadioButton) findViewById(R.id.us);
        banco = new DatabaseHelper(this);

        // The button speaks whatever is in the text field at tap time, including text the user
        // typed rather than picked from the list.
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakOut();
            }
        });
        // The list starts empty, so the remote branch still has a list to give its adapter if the
        // request fails.
        items = new ArrayList<>();
        if(bookId.equals("1")){
            // Lesson ids are 1-based, so lesson "1" reads words[0]. The table has 27 rows, so only
            // lessons 1 to 27 are valid. Any other number throws ArrayIndexOutOfBoundsException,
            // and a non-numeric id throws NumberFormatException.
            for(int i=0; i<words[Integer.parseInt(lessonId)-1].length; i++)
                items.add(words[Integer.parseInt(lessonId)-1][i]);
            // simple_list_item_1 shows each string as a single text row, and the adapter wraps
            // items directly.
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_list_item_1, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a row copies the word into the field without speaking it; speech
                    // waits for the button.
                    txtText.setText(items.get(i));
                }
            });
        } else {
            // Other books load their word list from the server; the list is filled in
            // onPostExecute once the response has arrived or the task has failed, so onCreate
            // does not wait for it.
            HttpAsyncTask task = new HttpAsyncTask() {
                @Override
                public void onPostExecute(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A value such as "apple,pear" becomes ["apple", "pear"], and spaces
                        // around commas stay in each entry. If parsing fails, items stays the
                        // empty list created in onCreate.
                        items = Arrays.asList(json.getString("words").split(","));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>
                            (AudioActivity.this, android.R.layout.simple_list_item_1, items);
                    // The adapter is set whether or not parsing succeeded, so the ListView is
                    // always bound once the task finishes.
                    listView.setAdapter(adapter);
                }
            };
            // The request carries the lesson and book as query parameters, and onCreate returns
            // without waiting for it.
            task.execute("http://lessons.example/witchsapp/getWitchData.php?lesson=" + lessonId + "&book=" + bookId);
            // This listener reads the items field at tap time, so once the response has arrived it
            // indexes the parsed list, which matches the adapter.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    txtText.setText(items.get(i));
                }
            });
        }
    }

    /**
     * The method is public with one View parameter, the signature a layout android:onClick handler
     * needs. The new engine's onInit then applies the locale of the button that is now checked and
     * speaks the current text.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Both cases do the same thing, because the accent is read in onInit from which button is
        // checked, not chosen here. The engine being replaced is shut down first.
        switch (view.getId()) {
            case R.id.uk:
                if (checked) {
                    tts.shutdown();
                    tts = new TextToSpeech(this, this);
                }
                break;
            case R.id.us:
                if (checked) {
                    tts.shutdown();
                    tts = new TextToSpeech(this, this);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // stop drops any utterance still playing before shutdown releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
        // The database helper is closed after super.onDestroy, its only release point in this
        // class.
        banco.close();
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            // Locale.UK is used whenever the US button is not checked, including when neither
            // button is checked.
            int result = tts.setLanguage(rdbUS.isChecked() ? Locale.US : Locale.UK);

            // A rate of 1.0 is normal speed, so 0.6 speaks noticeably slower.
            tts.setSpeechRate(0.6f);

            // The result is checked after the rate is set. On missing or unsupported language
            // data, the button is not enabled here and nothing is spoken.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language is not supported");
            }
            else {
                btnSpeak.setEnabled(true);
                // Speaking right after setup means a change of accent replays the text already in
                // the field; on first start, it speaks whatever the field holds then.
                speakOut();
            }

        } else {
            Log.e("TTS", "Initilization Failed");
        }

    }

    private void speakOut() {
        // Lower-casing turns table entries like "GOOD MORNING" into "good morning" before they
        // reach the engine.
        String text = txtText.getText().toString().toLowerCase();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH discards anything still queued or playing, so each tap replaces the
            // previous utterance; the params bundle and utterance id are both null.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            // Below API 21 only this older overload, which takes a parameter map, is available.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
