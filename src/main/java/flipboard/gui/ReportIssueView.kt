/*
 * Form for filing a Jira issue, with a reporter email, type, area, reproducibility and locale
 * spinners, a summary, a description and an image attachment. onFinishInflate fills the spinners,
 * prefills the reporter email and starts watching the reporter text. The selected* fields hold the
 * current choices; the spinner listeners are handed this view. restore refills the form from an
 * image and an optional earlier issue. buildIssue reads the same fields and returns a new issue,
 * or null after flagging a bad field.
 */
package flipboard.gui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnMainThread
import app.ui.primaryLocale
import app.ui.shakeView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import flipboard.activities.FlipboardActivity
import flipboard.service.AppManager
import flipboard.service.JiraClient
import java.util.Locale
import java.util.concurrent.TimeUnit

class ReportIssueView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {
    internal val reporterLoading: FLBusyView by bindViewProperty(R.id.debug_username_loading)
    internal val reporterImage: ImageView by bindViewProperty(R.id.debug_username_status)
    internal val reporter: MaterialAutoCompleteTextView by bindViewProperty(R.id.debug_reporter)
    private val type: Spinner by bindViewProperty(R.id.debug_type)
    private val areaLabel: View by bindViewProperty(R.id.debug_area_label)
    private val area: Spinner by bindViewProperty(R.id.debug_area)
    private val repro: Spinner by bindViewProperty(R.id.debug_repro)
    private val locale: Spinner by bindViewProperty(R.id.debug_locale)
    private val summary: FLEditText by bindViewProperty(R.id.debug_summary)
    private val description: FLEditText by bindViewProperty(R.id.debug_description)
    private val attachment: ImageView by bindViewProperty(R.id.debug_attachment)
    /**
     * Assigned in onFinishInflate, and reading it earlier throws
     * UninitializedPropertyAccessException; buildIssue sends its value as the issue locale.
     */
    internal lateinit var selectedLocale: LocaleItem

    /**
     * Defaults are shown through setSelection(ordinal), which assumes each options adapter lists
     * the constants in declaration order.
     */
    internal var selectedType = Types.Bug
    internal var selectedArea = Area.NOTHING
    internal var selectedRepro = Repro.DidNotTry
    /**
     * Stays empty until onFinishInflate fills it, so a restore before then matches no locale.
     */
    internal var locales: List<LocaleItem> = emptyList()

    /**
     * value is the Jira issue type id; buildIssue sends it through FieldId and fromValue reads it
     * back.
     */
    internal enum class Types(val value: String) {
        Bug("1"),
        Improvement("4");

        companion object {
            /**
             * first throws NoSuchElementException when no constant has the given value, so restore
             * fails on any other issue type.
             */
            fun fromValue(value: String): Types = values().first { it.value == value }
        }
    }

    /**
     * componentName separates the areas that share project FL; NOTHING is the unselected state
     * that buildIssue rejects.
     */
    enum class Area(val jiraProject: String, val componentName: String?, private val description: String) {
        NOTHING("", null, ""),
        AND("FL", "Android", "Android client issue"),
        TOP("FL", "Topics", "Topic issue"),
        PLAT("FL", "Platform", "General platform issue"),
        AML("AML", null, "Content extraction issue"),
        LOC("LOC", null, "Localization issue");

        override fun toString(): String = description
    }

    /**
     * value is the reproducibility field id sent to Jira; displayName is the text that toString
     * returns.
     */
    internal enum class Repro(val displayName: String, val value: String) {
        DidNotTry("I didn't try", "10920"),
        Always("Always", "10921"),
        Sometimes("Sometimes", "10922"),
        Rarely("Rarely", "10923");

        companion object {
            fun fromValue(value: String): Repro = values().first { it.value == value }
        }

        override fun toString(): String = displayName
    }

    /**
     * The locale spinner's ArrayAdapter shows displayName through toString; value is the
     * Locale.toString() form, such as en_US, which restore matches and buildIssue sends.
     */
    internal class LocaleItem(val displayName: String, val value: String) {
        override fun toString(): String = displayName
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Type
        val typeAdapter = OptionsAdapter(context, Types::class.java)
        type.adapter = typeAdapter
        type.setSelection(selectedType.ordinal)
        type.onItemSelectedListener = TypeSelectedListener(this, typeAdapter)
        // Area
        val areaAdapter = OptionsAdapter(context, Area::class.java)
        area.adapter = areaAdapter
        area.setSelection(selectedArea.ordinal)
        area.onItemSelectedListener = AreaSelectedListener(this, areaAdapter)
        // Repro
        val reproAdapter = OptionsAdapter(context, Repro::class.java)
        repro.adapter = reproAdapter
        repro.setSelection(selectedRepro.ordinal)
        repro.onItemSelectedListener = ReproSelectedListener(this, reproAdapter)
        // Locale
        val locale = resources.configuration.primaryLocale
        val locales = Locale.getAvailableLocales().map { LocaleItem(it.displayName, it.toString()) }
        this.locales = locales
        // Matched by display name. When the current locale has no match, indexOfFirst returns -1
        // and coerceAtLeast turns it into 0, the first available locale.
        val localeIndex = this.locales.indexOfFirst { locale.displayName == it.displayName }.coerceAtLeast(0)

        val localeAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, locales)
        localeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Set before the listener is attached, so buildIssue has a locale even if the spinner
        // never reports a selection.
        selectedLocale = this.locales[localeIndex]
        this.locale.adapter = localeAdapter
        this.locale.setSelection(localeIndex)
        this.locale.onItemSelectedListener = LocaleSelectedListener(this)
        // Reporter
        val nonEmptyList = { x: Collection<String> -> x.filter { it.isNotEmpty() } }
        // Account emails win whenever the account has a list, even if filtering leaves it empty;
        // only a null list falls back to the stored set, and then to an empty list.
        val emailCandidates = AppManager.instance.currentAccount.emailAddresses?.let(nonEmptyList)
                ?: AppManager.instance.prefs.getStringSet("report_issue_previously_used_email_addresses", null)?.let(nonEmptyList)
                ?: emptyList()
        if (emailCandidates.isNotEmpty()) {
            reporter.setText(emailCandidates[0])
        }
        // Started after the prefill; RxTextView.textChanges emits the current text on subscribe,
        // so the prefilled email is looked up too.
        observeReporter()
    }

    /**
     * ReportTextStateConsumer sees every change. After 500 ms without typing, the text goes to
     * UserSearchQueryMapper, and switchMap drops an older search once newer text arrives.
     * UserSearchResultConsumer handles the results on the main thread.
     */
    private fun observeReporter() {
        RxTextView.textChanges(reporter)
                .doOnNext(ReportTextStateConsumer(this))
                .debounce(500, TimeUnit.MILLISECONDS)
                .switchMap(UserSearchQueryMapper)
                .observeOnMainThread()
                .doOnNext(UserSearchResultConsumer(this))
                .subscribe(EventObserver())
    }

    fun restore(imageUri: Uri, devIdentified: Boolean, issue: JiraClient.Issue?) {
        attachment.setImageURI(imageUri)

        if (devIdentified) {
            // Only the spinner moves here; this method does not assign selectedArea, and a
            // non-null issue below may choose another area.
            area.setSelection(Area.AML.ordinal)
        }

        if (issue != null) {
            reporter.setText(issue.fields.reporterEmail)
            summary.setText(issue.fields.summary)
            // Only the first descriptionEnd characters are restored; substring throws
            // StringIndexOutOfBoundsException when descriptionEnd exceeds the description's
            // length.
            description.setText(issue.fields.description.substring(0, issue.descriptionEnd))
            // The area is taken from the project key; FL areas are told apart by the component
            // that setProject stored. Without a match the current area selection is kept.
            val projectAreas = Area.values().filter { it.jiraProject == issue.fields.project.key }
            val componentName = issue.fields.components?.firstOrNull()?.get("name")
            // For project FL with component Topics, three areas share the key, so singleOrNull
            // gives null and the component match yields TOP; project AML yields AML directly.
            selectedArea = projectAreas.singleOrNull()
                    ?: projectAreas.firstOrNull { it.componentName == componentName } ?: selectedArea
            area.setSelection(selectedArea.ordinal)
            // Types.fromValue and Repro.fromValue throw on ids outside their enums.
            selectedType = Types.fromValue(issue.fields.issuetype.id)
            type.setSelection(selectedType.ordinal)
            selectedRepro = Repro.fromValue(issue.fields.reproducibility.id)
            repro.setSelection(selectedRepro.ordinal)

            val localeTag = issue.fields.locale
            // Matched by value; with no match, the locale selection stays as it was.
            for ((i, localeItem) in locales.withIndex()) {
                if (localeItem.value == localeTag) {
                    selectedLocale = localeItem
                    this.locale.setSelection(i)
                    break
                }
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure, which shakes the offending views,
     * shows one message and returns null.
     */
    fun buildIssue(): JiraClient.Issue? {
        val reporterEmail = reporter.text.toString()
        val issue: JiraClient.Issue? = when {
            reporterEmail.isEmpty() -> {
                shakeView(reporter).start()
                // The cast throws ClassCastException unless the view lives in a FlipboardActivity.
                MessageHelper.showMessage(context as FlipboardActivity, resources.getString(R.string.report_issue_missing_email))
                null
            }

            // The whole text must match Patterns.EMAIL_ADDRESS, not just contain an address.
            !Patterns.EMAIL_ADDRESS.matcher(reporterEmail).matches() -> {
                shakeView(reporter).start()
                MessageHelper.showMessage(context as FlipboardActivity, resources.getString(R.string.fl_account_reason_invalid_email))
                null
            }

            selectedArea == Area.NOTHING -> {
                shakeView(area).start()
                shakeView(areaLabel).start()
                MessageHelper.showMessage(context as FlipboardActivity, resources.getString(R.string.report_issue_invalid_area))
                null
            }

            else -> JiraClient.Issue.create().apply {
                // Each setter returns the fields, so one chain fills the issue from the current
                // selections and text.
                fields
                        .setProject(JiraClient.Issue.Fields.Project.of(selectedArea.jiraProject), selectedArea)
                        .setSummary(summary.text.toString())
                        .setDescription(description.text.toString())
                        .setOsDefaults()
                        .setReporterEmail(reporterEmail)
                        .setIssuetype(JiraClient.Issue.Fields.FieldId.of(selectedType.value))
                        .setReproducibility(JiraClient.Issue.Fields.FieldId.of(selectedRepro.value))
                        .setLocale(selectedLocale.value)
            }
        }
        return issue
    }

    companion object
}
