package unnamed;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class ChatApplet extends Applet implements Runnable, ActionListener, MouseListener, ItemListener, AnimContext,
        ClientHooks.ScriptableApplet, PropertyChangeListener {
    public static boolean verbose = false;
    public static final boolean appletMode;
    public static String serverHost;
    public static String appHome;
    public static String clientBuild;
    public static boolean chatVisible;
    public static final boolean debugMode;
    private String baseUrlString = StringTable.lookup(445);
    public static String userAgent;
    public static final String appName;
    public static volatile boolean running2;
    public static volatile long bytesReceived;
    public static volatile int retryCount;
    public static volatile int activeThreads;
    public static String separator;
    private byte[] imageData = null;
    private JSObject browserWindow = null;
    private int activeWindowId;
    protected int[] attemptCounts = new int[10];
    private int attemptLimit = 0;
    private int delayMs = 250;
    private int currentPage = 0;
    private int activeChannel = 0;
    private String chatText = "";
    private String currentPanelName = "";
    private String encodedPassword = null;
    private int layoutMode = 0;
    private String themeName;
    private boolean isReady;
    private boolean passwordFilled;
    private boolean hasLoaded;
    private boolean awaitingReply;
    private StringCache loginPanelState;
    private boolean hovering = false;
    public Hashtable channelMap = new Hashtable<>();
    public Hashtable sessionsByName = new Hashtable<>();
    private Hashtable cacheByIndex = new Hashtable<>();
    private Hashtable bufferByKey = new Hashtable<>();
    private Vector optionList = null;
    private int activeIndex = 0;
    private final int maxAttempts = 10000;
    private Color backgroundColor = Color.WHITE;
    private Color foregroundColor = Color.WHITE;
    private volatile boolean painting = false;
    private Container leftPanel;
    private Container rightPanel;
    private PanelWidget helpLink;
    private PanelWidget forgotLink;
    private Container altRightPanel;
    private TextField commandField = new InputField(7, this);
    TextField chatField = new InputField(18, this);
    private TextField passwordField = new InputField(18, this);
    private TextField confirmField = new InputField(18, this);
    private Component focusComponent = chatField;
    private DocumentContext captchaBox = null;
    private Container centerPanel;
    private Container bottomContainer;
    private Block loginButton;
    private Choice channelChoice;
    private PanelWidget helpButton;
    private Color foreground;
    private Color borderColor;
    private Color highlightColor;
    private Color defaultColor;
    private String configKey = StringTable.lookup(3361);
    private boolean firstEvent = true;
    private boolean musicEnabled = false;
    private boolean connected = false;
    public static PropertyChangeSupport changeSupport;
    private int panelWidth = 275;
    private volatile boolean busy = false;
    private volatile boolean cancelled = false;
    private PanelWidget[] fieldRows = new PanelWidget[10];
    private SplitPanel detailPanel;
    private Block buttonBar;
    private AlternateLayout captchaHandler = null;
    private ConnectHandler captchaWidget;
    private volatile int loadState = 0;
    private volatile int idleTimeout = 20000;
    private String pendingLogin = null;
    private long idleSince = 0L;
    protected volatile boolean running;
    protected volatile boolean allowInput = true;
    protected volatile boolean firstRun = true;
    protected volatile long deadline2 = -1L;
    public final EventBus eventBus = new EventBus();
    private String commandPrefix = StringTable.lookup(28843);
    String currentChannel;
    public Hashtable windows = new Hashtable<>();
    private Checkbox rememberCheckbox;
    private String lastErrorText;

    private final String callScript(String s, String[] rs) {
        if (browserWindow != null) {
            try {
                JSObject jsobject = browserWindow;
                if (s.indexOf(46) > -1) {
                    StringTokenizer stringtokenizer = new StringTokenizer(s, StringTable.lookup(2834));
                    String lastToken = s;
                    while (stringtokenizer.hasMoreTokens()) {
                        String token = stringtokenizer.nextToken();
                        lastToken = token;
                        if (stringtokenizer.hasMoreTokens()) {
                            Object object = jsobject.getMember(token);
                            if (!(object instanceof JSObject))
                                return null;
                            jsobject = (JSObject) object;
                        }
                    }
                    s = lastToken;
                }
                Object result = jsobject.call(s, rs);
                if (result == null)
                    return null;
                return result.toString();
            } catch (Exception exception) {
                return null;
            }
        }
        return null;
    }

    public String evalScript(String s) {
        if (browserWindow != null) {
            try {
                Object object = browserWindow.eval(s);
                if (object == null)
                    return null;
                return object.toString();
            } catch (Exception exception) {
                return null;
            }
        }
        return null;
    }

    private final void buildLayout() {
        passwordField.setEchoCharacter('*');
        loginButton = new Block(this, stringAt(2));
        Block.register(loginButton);
        loginButton.addListener(this);
        loginButton.setStyleKey(StringTable.lookup(29574));
        loginButton.setBackground(foreground);
        loginButton.setActive(false);
        captchaBox = new DocumentContext(this, this, 1, highlightColor, true, true, true);
        captchaBox.setDimensions(delayMs, 80);
        captchaBox.wrapLines = false;
        SplitPanel splitpanel = new SplitPanel(new BorderLayout(), StringTable.lookup(453).equals(themeName) ? null : clearContainer(StringTable.lookup(29582) + themeName + StringTable.lookup(5530)));
        setLayout(new BorderLayout());
        add(StringTable.lookup(3044), splitpanel);
        splitpanel.add(StringTable.lookup(3044), buildPanels(foreground));
        SplitPanel southPanel = new SplitPanel(new BorderLayout());
        splitpanel.add(StringTable.lookup(3056), southPanel);
        updateLayout();
        show();
        flushComponent(this);
        idleTimeout = 6;
        musicEnabled = true;
    }

    private final void runAttemptLoop() {
        busy = true;
        loginButton.setLabelText(stringAt(2));
        loadState = 0;
        int i = -1;
        int attempt = -1;
        while (i != 0 && ++attempt < attemptLimit) {
            activeWindowId = attemptCounts[attempt];
            i = pollStatus();
        }
        if (i != 0) {
            clearMessage();
            switch (i) {
                case 2:
                    allowInput = true;
                    break;
                default:
                    showMessage(stringAt(63));
                    break;
            }
            loginButton.setLabelText(stringAt(66));
        }
    }

    private final Component styleComponent(Component component, Color color, Font font) {
        if (font != null)
            component.setFont(font);
        if (color != null)
            component.setForeground(color);
        if (component instanceof PanelWidget)
            ((PanelWidget) component).setStyleFlags(16777216);
        return component;
    }

    private final Container buildButtonRow(StringTokenizer stringtokenizer, int i) {
        if (stringtokenizer == null)
            stringtokenizer = new StringTokenizer(StringTable.lookup(29565));
        Color color = highlightColor;
        Container row = new SplitPanel(new BorderLayout());
        Container previousRow = null;
        SplitPanel firstRow = (SplitPanel) row;
        int count = 0;
        while (stringtokenizer.hasMoreTokens()) {
            String s = stringtokenizer.nextToken();
            PanelWidget panelwidget = new PanelWidget(s);
            panelwidget.setForeground(defaultColor);
            panelwidget.attach(this);
            panelwidget.highlight = color == null ? Color.white : color;
            fieldRows[count] = panelwidget;
            if (count > 0) {
                panelwidget.previous = fieldRows[count - 1];
                fieldRows[count - 1].next = panelwidget;
            }
            row.add(StringTable.lookup(3039), panelwidget);
            if (previousRow != null)
                previousRow.add(StringTable.lookup(3044), row);
            previousRow = row;
            row = new SplitPanel(new BorderLayout());
            count++;
        }
        PanelWidget filler = new PanelWidget();
        filler.filler = true;
        previousRow.add(StringTable.lookup(3044), filler);
        if (i < count)
            fieldRows[i].activate();
        for (int index = count; index < 10; index++)
            fieldRows[index] = null;
        return firstRow;
    }

    private final String submitEncodedPassword(String string, String encoded) {
        Object object = null;
        if (encoded == null && encodedPassword != null && encodedPassword.length() >= 3)
            encoded = encodedPassword;
        String result;
        if (encoded != null) {
            // each char is rebuilt from the low nibbles of two characters in every group of three
            StringBuffer stringbuffer = new StringBuffer();
            for (int i = 2; i < encoded.length(); i += 3)
                stringbuffer.append((char) (encoded.charAt(i) & 0xf
                        ^ (encoded.charAt(i - 1) & 0xf) << 4));
            String decoded = stringbuffer.toString();
            encodedPassword = null;
            passwordFilled = true;
            passwordField.setText(decoded);
            result = submit(chatField.getText(), decoded, string, false);
        } else
            result = StringTable.lookup(29558);
        return result;
    }

    private final void updateDetailPanel(ConfigNode confignode) {
        if (confignode != null) {
            detailPanel.removeAll();
            detailPanel.add(StringTable.lookup(3039), (new PanelWidget(
                    stringAt(25) + confignode.getString(StringTable.lookup(28852)))));
            detailPanel.add(StringTable.lookup(3044), helpLink);
            commandField.setText(confignode.getString(StringTable.lookup(28852)));
        } else {
            detailPanel.remove(helpLink);
            SplitPanel buttonHolder = new SplitPanel(null);
            buttonBar.setMargins(5, 5);
            buttonBar.setSize(31, 17);
            buttonHolder.add(buttonBar);
            detailPanel.add(StringTable.lookup(3044), buttonHolder);
            SplitPanel inputRow = new SplitPanel(new BorderLayout());
            inputRow.add(StringTable.lookup(3039), (new PanelWidget(stringAt(25))));
            commandField.setColumns(5);
            inputRow.add(StringTable.lookup(3044), commandField);
            inputRow.add(StringTable.lookup(3051), (new PanelWidget(StringTable.lookup(3361))));
            detailPanel.add(StringTable.lookup(3039), inputRow);
        }
        detailPanel.repaint();
        flushComponent(detailPanel);
    }

    private final Container buildPanels(Color color) {
        styleComponent(forgotLink = new PanelWidget(stringAt(25)), borderColor, null);
        PanelWidget choiceLabel;
        styleComponent(choiceLabel = new PanelWidget(stringAt(68)), borderColor, null);
        PanelWidget nameLabel;
        styleComponent(nameLabel = new PanelWidget(stringAt(3)), borderColor, null);
        PanelWidget passwordLabel;
        styleComponent(passwordLabel = new PanelWidget(stringAt(4)), borderColor, null);
        PanelWidget confirmLabel;
        styleComponent(confirmLabel = new PanelWidget(stringAt(5)), borderColor, null);
        rememberCheckbox = new Checkbox(stringAt(117));
        rememberCheckbox.setBackground(foreground);
        rememberCheckbox.setForeground(DocumentContext.contrast((borderColor == null ? Color.black
                : borderColor),
                foreground, 50, 50));
        rememberCheckbox.setFont(BrowserPanel.makeFont(0, 0, 12));
        try {
            GraphicsBridge.apply(rememberCheckbox);
        } catch (Throwable throwable) {
        }
        Container container = new SplitPanel(new BorderLayout());
        Font font = BrowserPanel.makeFont(0, 0, 16);
        Font boldFont = BrowserPanel.makeFont(1, 0, 16);
        String savedUser = loadSavedUser();
        String handlerSpec = null;
        try {
            handlerSpec = parseLayout(lookupConfig(configKey, StringTable.lookup(28986)));
        } catch (Exception exception) {
        }
        if (handlerSpec != null && handlerSpec.length() >= 1 && layoutMode != 4 && layoutMode != 5)
            captchaWidget = new ConnectHandler(this, container, handlerSpec, chatField, passwordField, this);
        if (layoutMode == 4 || layoutMode == 5)
            captchaHandler = new AlternateLayout(this, container);
        else if (layoutMode == 3) {
            styleComponent(commandField, borderColor, font);
            styleComponent(captchaBox, borderColor, font);
            captchaBox.setEmphasized(true);
            BrowserPanel.makeFont(0, 0, 18);
            commandField.addTextListener(new TextListener() {
                public void textValueChanged(TextEvent textevent) {
                    if (commandField.getText().length() > 5)
                        commandField.setText(commandField.getText().substring(0, 5));
                }
            });
            Container inputPanel = new SplitPanel(new BorderLayout());
            inputPanel.add(StringTable.lookup(3062), channelChoice);
            inputPanel.add(StringTable.lookup(3044), captchaBox);
            container.add(StringTable.lookup(3044), inputPanel);
            buttonBar = new Block(this, StringTable.lookup(21317));
            buttonBar.setBorderStyle(Block.makeBorder(Color.WHITE,
                    BrowserPanel.parseColor(StringTable.lookup(28991)),
                    BrowserPanel.parseColor(StringTable.lookup(29003))));
            buttonBar.addListener(this);
            detailPanel = new SplitPanel(new BorderLayout());
            detailPanel.setColors(new Color[] { backgroundColor, backgroundColor });
            helpLink = new PanelWidget(StringTable.lookup(29015), 1, false);
            helpLink.setForeground(BrowserPanel
                    .parseColor(StringTable.lookup(29022)));
            helpLink.addMouseListener(this);
            detailPanel.add(StringTable.lookup(3044), new PanelWidget());
            detailPanel.add(StringTable.lookup(3039), new PanelWidget());
            detailPanel.add(StringTable.lookup(3051), new PanelWidget());
            container.add(StringTable.lookup(3062), detailPanel);
            Container buttonPanel = new SplitPanel(null);
            ((SplitPanel) buttonPanel)
                    .setColors(new Color[] { foregroundColor, foregroundColor });
            buttonPanel.setSize(getWidth(), 50);
            container.add(StringTable.lookup(3056), buttonPanel);
            loginButton.setSize(135, 27);
            int i = getWidth() == 0 ? panelWidth : getWidth();
            loginButton.setLocation(i / 2 - loginButton.getWidth() / 2, 13);
            buttonPanel.add(loginButton);
        } else if (layoutMode == 2) {
            styleComponent(commandField, borderColor, font);
            styleComponent(chatField, borderColor, font);
            styleComponent(passwordField, borderColor, font);
            styleComponent(confirmField, borderColor, font);
            loginButton.setFont(font);
            BrowserPanel.makeFont(0, 0, 18);
            Container header = new SplitPanel(new BorderLayout());
            container.add(StringTable.lookup(3051), header);
            Container titleRow = new SplitPanel(new BorderLayout());
            header.add(StringTable.lookup(3039), titleRow);
            PanelWidget titleWidget = new PanelWidget(StringTable.lookup(29031));
            titleWidget.setForeground(borderColor);
            titleWidget.setStyleFlags(8650752);
            titleWidget.setFont(BrowserPanel.makeFont(1, 0, 22));
            titleWidget.addMouseListener(this);
            titleWidget.setCursor(new Cursor(12));
            helpButton = titleWidget;
            titleRow.add(StringTable.lookup(3062), titleWidget);
            bottomContainer = new SplitPanel(new BorderLayout());
            header.add(StringTable.lookup(3044), bottomContainer);
            bottomContainer.add(StringTable.lookup(3044), captchaBox);
            bottomContainer.add(StringTable.lookup(3062), centerPanel = buildButtonRow(null, 0));
            Container formPanel = new SplitPanel(new BorderLayout());
            container.add(StringTable.lookup(3044), formPanel);
            Container formRow = new SplitPanel(new BorderLayout());
            formPanel.add(StringTable.lookup(3062), formRow);
            Container labelColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            Container fieldColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            leftPanel = labelColumn;
            rightPanel = fieldColumn;
            formRow.add(StringTable.lookup(3039), labelColumn);
            formRow.add(StringTable.lookup(3044), fieldColumn);
            labelColumn.add(new PanelWidget());
            labelColumn.add(nameLabel);
            labelColumn.add(passwordLabel);
            labelColumn.add(confirmLabel);
            labelColumn.add(new PanelWidget());
            fieldColumn.add(new PanelWidget());
            fieldColumn.add(chatField);
            fieldColumn.add(passwordField);
            fieldColumn.add(confirmField);
            fieldColumn.add(loginButton);
            altRightPanel = new SplitPanel(new BorderLayout(3, 3));
            altRightPanel.add(StringTable.lookup(3044), commandField);
        } else {
            styleComponent(commandField, borderColor, font);
            styleComponent(chatField, borderColor, font);
            styleComponent(passwordField, borderColor, font);
            styleComponent(confirmField, borderColor, font);
            styleComponent(channelChoice, borderColor, font);
            loginButton.setFont(boldFont);
            BrowserPanel.makeFont(0, 0, 18);
            Container header = new SplitPanel(new BorderLayout());
            container.add(StringTable.lookup(3051), header);
            Container titleRow = new SplitPanel(new BorderLayout());
            header.add(StringTable.lookup(3039), titleRow);
            PanelWidget titleWidget = new PanelWidget(StringTable.lookup(29031));
            titleWidget.setForeground(borderColor);
            titleWidget.setStyleFlags(8650752);
            titleWidget.setFont(BrowserPanel.makeFont(1, 0, 22));
            titleWidget.addMouseListener(this);
            titleWidget.setCursor(new Cursor(12));
            helpButton = titleWidget;
            titleRow.add(StringTable.lookup(3062), titleWidget);
            bottomContainer = new SplitPanel(new BorderLayout());
            header.add(StringTable.lookup(3044), bottomContainer);
            bottomContainer.add(StringTable.lookup(3044), captchaBox);
            bottomContainer.add(StringTable.lookup(3062), centerPanel = buildButtonRow(null, 0));
            Container formPanel = new SplitPanel(new BorderLayout());
            container.add(StringTable.lookup(3044), formPanel);
            Container formRow = new SplitPanel(new BorderLayout());
            formPanel.add(StringTable.lookup(3062), formRow);
            Container labelColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            Container fieldColumn = new SplitPanel(new GridLayout(0, 1, 3, 3));
            leftPanel = labelColumn;
            rightPanel = fieldColumn;
            formRow.add(StringTable.lookup(3039), labelColumn);
            formRow.add(StringTable.lookup(3044), fieldColumn);
            boolean showRemember = (!chatVisible
                    && StringTable.lookup(4971).equals(getParameter(StringTable.lookup(4964))));
            if (optionList != null && optionList.size() > 1)
                labelColumn.add(choiceLabel);
            else
                labelColumn.add(new PanelWidget());
            labelColumn.add(new PanelWidget());
            labelColumn.add(new PanelWidget());
            labelColumn.add(nameLabel);
            labelColumn.add(passwordLabel);
            labelColumn.add(confirmLabel);
            if (showRemember)
                labelColumn.add(new PanelWidget());
            if (optionList != null && optionList.size() > 1)
                fieldColumn.add(channelChoice);
            else
                fieldColumn.add(new PanelWidget());
            fieldColumn.add(new PanelWidget());
            fieldColumn.add(new PanelWidget());
            fieldColumn.add(chatField);
            fieldColumn.add(passwordField);
            fieldColumn.add(confirmField);
            if (showRemember) {
                fieldColumn.add(rememberCheckbox);
                applyStoredPassword(savedUser);
            }
            formPanel.add(StringTable.lookup(3056), loginButton);
            altRightPanel = new SplitPanel(new BorderLayout(3, 3));
            altRightPanel.add(StringTable.lookup(3044), commandField);
            container.add(StringTable.lookup(3044),
                composeForm(leftPanel, rightPanel, PanelWidget.spacing(1, 1), loginButton));
        }
        return container;
    }

    @Override
    public String getParameter(String s) {
        try {
            return super.getParameter(s);
        } catch (Exception exception) {
            return null;
        }
    }

    private final void applyStoredPassword(String userName) {
        String shownName = currentPanelName.length() == 0 ? userName : currentPanelName;
        chatField.setText(shownName);
        if (shownName.length() > 0 && idleTimeout > 0)
            focusComponent = passwordField;
        if ((shownName.length() == 0 || shownName.equals(userName))
                && (userName.length() > 0 && passwordField.getText().length() == 0)) {
            String savedPassword = loadPrimaryIfMatch(userName);
            if (savedPassword.length() > 0) {
                chatField.setText(userName);
                passwordField.setText(savedPassword);
                if (idleTimeout > 0)
                    focusComponent = confirmField;
                currentChannel = userName;
                lastErrorText = savedPassword;
                rememberCheckbox.setState(true);
            }
        }
    }

    private final void applyCachedPassword(String userName) {
        String shownName = currentPanelName.length() == 0 ? userName : currentPanelName;
        chatField.setText(shownName);
        if (shownName.length() > 0 && idleTimeout > 0)
            focusComponent = passwordField;
        if ((shownName.length() == 0 || shownName.equals(userName))
                && (userName.length() > 0 && passwordField.getText().length() == 0)) {
            String encoded = loadSecondaryIfMatch(userName);
            if (encoded.length() > 0) {
                chatField.setText(userName);
                StringBuffer stringbuffer = new StringBuffer();
                for (int i = 2; i < encoded.length(); i += 3)
                    stringbuffer.append((char) (encoded.charAt(i) & 0xf
                            ^ (encoded.charAt(i - 1) & 0xf) << 4));
                String decoded = stringbuffer.toString();
                passwordField.setText(decoded);
                if (idleTimeout > 0)
                    focusComponent = confirmField;
                currentChannel = userName;
            }
        }
    }

    private final void reportStart(String first, String second) {
        if (first == null || second == null || first.length() == 0
                || second.length() == 0)
            first = second = "";
        String[] strings = new String[] { first, second };
        try {
            runScript(StringTable.lookup(18016), strings);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private final void reportFinish(String first, String second) {
        if (first == null || second == null || first.length() == 0
                || second.length() == 0)
            first = second = "";
        String[] strings = new String[] { first, second };
        try {
            runScript(StringTable.lookup(18008), strings);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean action(Event event, Object object) {
        firstEvent = false;
        changeSupport.firePropertyChange(StringTable.lookup(8507), null, event);
        if (event.target == commandField && event.key == 10 && event.id == 401) {
            pendingLogin = commandField.getText();
            idleSince = 0L;
            chatText = "";
            try {
                chatText = resolveName(pendingLogin);
                painting = true;
            } catch (Exception exception) {
            }
            refreshSessions();
        } else if (event.target == loginButton
                || (event.target == confirmField
                    && (event.key == 10 && event.id == 401))
                || (event.target == passwordField
                    && (event.key == 10 && event.id == 401))
                || (event.target == captchaBox
                    && (event.key == 10 && event.id == 401))) {
            if (!running && !cancelled) {
                if (!firstRun) {
                    storeBuffer(currentPage, activeIndex, -1);
                    firstRun = true;
                }
                deadline2 = -1L;
                allowInput = true;
            }
            if (connected) {
                String string = confirmField.getText().trim();
                String captchaValue = "";
                try {
                    captchaValue = captchaBox.getValues()[0].trim();
                } catch (Exception exception) {
                }
                if (string.length() == 0 || event.target == captchaBox)
                    string = captchaValue;
                if (string.length() > 0)
                    submit(chatField.getText(), passwordField.getText(), string,
                            event.target == captchaBox);
                return super.action(event, object);
            }
        }
        if (event.target == chatField && event.key == 10 && event.id == 401)
            chatField.nextFocus();
        return super.action(event, object);
    }

    public void retryWith(String string) {
        if (!running) {
            deadline2 = -1L;
            allowInput = true;
            for (int i = 0; i < 12 && !connected; i++)
                sleepMillis(120);
        }
        if (connected) {
            if (eventBus == null
                    || !eventBus.dispatch(new LiteralValue(string)))
                submit(chatField.getText(), passwordField.getText(), string,
                        false);
        }
    }

    public static void sleepMillis(int i) {
        try {
            Thread.sleep((long) i);
        } catch (Exception exception) {
        }
    }

    public String submit(String name, String password, String channel,
            boolean fromCaptcha) {
        String result = null;
        ChatWindow chatwindow = findWindow(channel);
        if (chatwindow != null || isLoggedIn())
            result = StringTable.lookup(28946);
        if (chatwindow == null) {
            if (!isLoggedIn()) {
                markActive(channel);
                String trimmedName = name.trim();
                String trimmedPassword = password.trim();
                if (trimmedName.length() == 0)
                    trimmedName = StringTable.lookup(3361);
                if (trimmedPassword.length() == 0)
                    trimmedPassword = StringTable.lookup(3361);
                String prefix = commandPrefix;
                int flags = 0;
                String suffix = StringTable.lookup(28953);
                // derive the key used to hash and scramble the password
                String keyPart1 = combineKeys(prefix, StringTable.lookup(28957));
                String keyPart2 = combineKeys((hashObject(keyPart1) ^ 0x27c472d0) + "", keyPart1);
                if ((flags & 7) != 0)
                    suffix = StringTable.lookup(28969);
                String keyPart3 = keyPart2.toLowerCase() + suffix.toUpperCase();
                int lastIndex = keyPart3.length() > 0 ? keyPart3.length() - 1 : 0;
                String keyPart4 = keyPart3.charAt(lastIndex) + combineKeys(keyPart3, StringTable.lookup(28973));
                int pickIndex = (((keyPart4.length() > 0 ? keyPart4.length() - 1 : 0) ^ keyPart4.length()) + 16) % keyPart4.length();
                String keyPart5 = keyPart4.charAt(pickIndex) + combineKeys(keyPart4, StringTable.lookup(28976));
                String key = keyPart5 + (hashObject(keyPart5) + 341832347);
                int passwordHash = hashKey(encodeString(trimmedPassword, key));
                int includeScrambled = 1;
                String scrambled = null;
                if (includeScrambled != 0)
                    scrambled = escapeControlChars(decryptString(trimmedPassword, key));
                boolean notAllowed;
                if (fromCaptcha)
                    notAllowed = !captchaBox.selection.hasChoice();
                else
                    notAllowed = !checkAllowed(channel);
                if (sendRequest(StringTable.lookup(20006) + separator
                        + channel + separator + trimmedName + separator
                        + passwordHash + (includeScrambled != 0 ? '~' + scrambled : "") + separator
                        + (notAllowed ? StringTable.lookup(19939) : StringTable.lookup(21226)))) {
                    MainWindow.open(this);
                } else
                    result = StringTable.lookup(28979);
            }
        } else if (chatwindow.isShown()) {
            restoreFrame((Frame) chatwindow);
            chatwindow.show();
        }
        return result;
    }

    public static String decryptString(String string, String key) {
        StringBuffer stringbuffer = new StringBuffer();
        int seed = hashKey(key);
        for (int i = 0; i < string.length(); i++) {
            seed = scrambleSeed(seed);
            stringbuffer.append((char) (string.charAt(i) ^ seed & 127));
        }
        return stringbuffer.toString();
    }

    public static int scrambleSeed(int i) {
        int offset = (i + 7) * 3;
        int rotated = i >>> 8 | i << 24;
        return rotated ^ (rotated >>> 7 & 1023) * (rotated >>> 22 & 1023) + 5 * (offset + 3);
    }

    private static String escapeControlChars(String string) {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == 0)
                stringbuffer.append(StringTable.lookup(17866));
            else if (c == 1)
                stringbuffer.append(StringTable.lookup(17863));
            else
                stringbuffer.append(c);
        }
        return stringbuffer.toString();
    }

    private final ChatWindow findWindow(String string) {
        if (string == null)
            return null;
        ChatWindow chatwindow = (ChatWindow) windows.get(string);
        if (chatwindow != null)
            return chatwindow;
        for (String key : (Set<String>) windows.keySet()) {
            if (key.equalsIgnoreCase(string))
                return (ChatWindow) windows.get(key);
        }
        return null;
    }
}
