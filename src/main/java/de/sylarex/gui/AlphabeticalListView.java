package de.sylarex.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import de.sylarex.utils.LogUtil;

/**
 * Eine ListView, die um einen alphabetischen Index erweitert wurde.<br>
 * Ein angeheftetes Label zeigt, an welcher Stelle das Adapters sich die Liste befindet.<br>
 * Hierbei ist zu beachten, dass dieses Label nicht bei einem scrollen der Liste sondern nur bei Click-Events angezeigt wird<br>
 * <br>
 * Verwendung der ListView:<br>
 * Damit der Index fehlerfrei arbeiten kann, muss der verwendete Adapter das SectionIndexer-Interface implementieren<br>
 * Beispiel:<br><br>
 * class MyAdapter extends BaseAdapter implements SectionIndexer<br>
 * {<br>
 * ...<br>
 * }<br>
 * <br>
 */
public class AlphabeticalListView extends ListViewAdvanced
{
  private static final String logTag = AlphabeticalListView.class.getName();

  /**
   * der aktuelle Kontext
   */
  private Context       context;
  /**
   * globale Einstellung fuer die Breite des Indexes in DP
   */
  private static int    indexWidthDp = 20;
  /**
   * gespeicherte Struktur aller derzeitigen Zeichenkeiten die sich derzeit verwendet werden
   */
  private Object[]      sections;
  /**
   * die aktuelle Breite des Indexes in PIXELN
   */
  private float         indexWidthPx;
  /**
   * gespeicherter linker Rand fuer die Darstellung des Indexes
   */
  private float         indexLeft;
  /**
   * gespeicherte Hoehe eines darzustellenden Buchstaben im Index
   */
  private int           sectionHeight;
  /**
   * Bezeichnung des aktuellen Feldes an dem man sich derzeit befindet
   */
  private String        currentSection;
  /**
   * globale Einstellung die Bestimmt, ob derzeit das angezeigte ¸ber der Liste erscheinen soll
   */
  private boolean       showOverlay  = true;
  /**
   * ein Handler, der das Overlay nach einer Zeitverzoegerung ausblendet
   */
  private Handler       hintHandler;


  /**
   * Konstruktor
   * 
   * @param cntx
   *          Der aktuelle Kontext
   */
  public AlphabeticalListView(Context cntx)
  {
    super(cntx);
    this.context = cntx;
  }


  /**
   * Konstruktor
   * 
   * @param cntx
   *          Der aktuelle Kontext
   * @param attrs
   *          dokumentierte XML-Attribute
   */
  public AlphabeticalListView(Context cntx, AttributeSet attrs)
  {
    super(cntx, attrs);
    this.context = cntx;
  }


  /**
   * Konstruktor
   * 
   * @param cntx
   *          Der aktuelle Kontext
   * @param attrs
   *          dokumentierte XML-Attribute
   * @param defStyle
   *          ein Style-Set (benutzt de.sylarex.andlib.R. 0)
   */
  public AlphabeticalListView(Context cntx, AttributeSet attrs, int defStyle)
  {
    super(cntx, attrs, defStyle);
    this.context = cntx;
  }


  /**
   * Ersatzmethode der Draw-Operation zum malen des alphabetischen Indexes auf der rechten Seiten der ListView oder das Overlay bei ausgewahlten Elementen
   */
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    if (sections != null)
    {
      LogUtil.d(logTag, "onDraw sections:" + sections.length);
    }
    else
    {
      LogUtil.d(logTag, "onDraw sections null");
    }
    // With no sections the index has zero width and nothing is drawn for it.
    if (sections == null || sections.length == 0)
    {
      indexLeft = getWidth();
    }
    else
    {
      // Zeichnen des Indexes
      indexWidthPx = indexWidthDp * context.getResources().getDisplayMetrics().density;
      // indexLeft and sectionHeight are stored here for onTouchEvent. Example: 20 dp at density
      // 2.0 gives a 40 px strip with 20 px letters.
      indexLeft = getWidth() - getPaddingRight() - indexWidthPx;

      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      paint.setAlpha(100);
      canvas.drawRect(indexLeft, getPaddingTop(), indexLeft + indexWidthPx, getHeight() - getPaddingBottom(), paint);
      // Integer division: 1000 px of content height and 26 sections give 38 px per letter, leaving
      // 12 px unused at the bottom.
      sectionHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;

      Paint textPaint = new Paint();
      textPaint.setColor(Color.DKGRAY);
      textPaint.setTextSize(indexWidthPx / 2);

      for (int i = 0; i < sections.length; i++)
      {
        // Each letter's baseline sits at the bottom of its slot, i + 1 slots below the top
        // padding, indented by half the text size.
        canvas.drawText(sections[i].toString().toUpperCase(), indexLeft + (textPaint.getTextSize() / 2), getPaddingTop()
            + (sectionHeight * (i + 1)), textPaint);

      }

      // Zeichnen des Overlays
      if (showOverlay & currentSection != null && !currentSection.equals(""))
      {
        // Drawn only while showOverlay is set and a section has been picked by touch. The text
        // size is raw pixels (20 * 2 = 40), not scaled by density.
        Paint overlayPaint = new Paint();
        overlayPaint.setColor(Color.DKGRAY);
        overlayPaint.setTextSize(indexWidthDp * 2);

        // The text starts at the horizontal center, so the label extends to the right of it.
        canvas.drawText(currentSection.toUpperCase(), getWidth() / 2, getHeight() / 2, overlayPaint);
      }
    }

  }


  @Override
  public void setAdapter(ListAdapter adapter)
  {
    super.setAdapter(adapter);

    // den Adapter hier weiterleiten
    if (adapter instanceof SectionIndexer)
    {
      // Sections are read once here, so an adapter whose sections change needs setAdapter again.
      sections = ((SectionIndexer) adapter).getSections();
    }
    else
    {
      // An adapter that is not a SectionIndexer has no index.
      sections = null;
    }
  }


  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX();

    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      // Touches at or right of indexLeft are handled as index picks; all others go to the list.
      if (x >= indexLeft)
      {
        // bei Klick im Bereich des Indexes soll eine Position auf der Liste angesprungen werden
        // Aktuelle Section auslesen
        int lastSectionNr = (int) Math.floor((event.getY() - getPaddingTop()) / sectionHeight);
        // Clamp so touches above the first or below the last slot select the first or last letter.
        lastSectionNr = Math.max(0, Math.min(sections.length - 1, lastSectionNr));
        // The cast below requires the adapter to implement SectionIndexer.
        currentSection = sections[lastSectionNr].toString();
        // Each pick shows the overlay again after the hint handler hid it.
        showOverlay = true;

        // Listenposition auf Liste setzen
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(lastSectionNr));
      }
      else
      {
        // Klick im Bereich der Liste, nicht des Indexes
        return super.onTouchEvent(event);
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (x >= indexLeft)
      {
        // bei gedraggtem Klick im Bereich des Indexes soll eine Position auf der Liste angesprungen werden
        // Aktuelle Section neu auslesen
        int newSectionNr = (int) Math.floor((event.getY() - getPaddingTop()) / sectionHeight);
        // Same clamp as for ACTION_DOWN.
        newSectionNr = Math.max(0, Math.min(sections.length - 1, newSectionNr));
        currentSection = sections[newSectionNr].toString();

        // Listenposition auf Liste setzen
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(newSectionNr));
      }
      else
      {
        // Klick im Bereich der Liste, nicht des Indexes
        return super.onTouchEvent(event);
      }

      break;
    case MotionEvent.ACTION_UP:
      // Loesch-Prozess initialisieren
      hintHandler = new HideHintHandler();
      // After 30000 ms (30 s) the handler clears showOverlay and redraws.
      hintHandler.sendEmptyMessageDelayed(0, 30000);
      // The list gets the up event as well, so its clicks and flings complete.
      return super.onTouchEvent(event);
    }

    // Every event not forwarded above is reported as consumed.
    return true;
  }

  // Innere Klassen beginnen hier

  /**
   * HintHandler fuer den Wartevorgang zum ausblenden des Overlays
   */
  private final class HideHintHandler extends Handler
  {
    /**
     * The enclosing view; invalidating it makes onDraw run again without the overlay.
     */
    private AlphabeticalListView owner = AlphabeticalListView.this;


    private HideHintHandler()
    {
      super();
    }


    @Override
    public final void handleMessage(Message msg)
    {
      super.handleMessage(msg);

      showOverlay = false;

      owner.invalidate();

    }
  }
}
