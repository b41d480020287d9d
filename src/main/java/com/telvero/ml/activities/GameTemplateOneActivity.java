/*
 * Runs a branching question game parsed by Gson from the asset file templateone.json. Elements are
 * kept in file order in elementIds and by id in elementsById. currentId selects the element that
 * is shown. Submit follows the first selected option, either to the element at that option's child
 * index or to the next root element. Skip always goes to the next root element. When no next
 * element exists, the current question stays on screen.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvero.ml.adapters.GameOptionsAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.CustomGridLayoutManager;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.ws.BotDetails;
import com.telvero.ml.ws.Element;
import com.telvero.ml.ws.Option;

import java.util.ArrayList;
import java.util.HashMap;

public class GameTemplateOneActivity extends AppCompatActivity {

    RecyclerView optionsView;
    Button submitButton;
    Button skipButton;
    GameOptionsAdapter optionsAdapter;
    ImageView backgroundView;
    MCTextView questionView;

    public String currentId;

    /**
     * Keeps file order, which matters because option child indexes and the root search refer to
     * positions in this list.
     */
    public ArrayList<String> elementIds = new ArrayList<>();
    public HashMap<String,Element> elementsById= new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_template_one);

        backgroundView = (ImageView)findViewById(R.id.bgImageView);
        questionView = (MCTextView)findViewById(R.id.questionView);
        optionsView = (RecyclerView)findViewById(R.id.optionsView);
        submitButton = (Button)findViewById(R.id.submitBtn);
        skipButton = (Button)findViewById(R.id.skipBtn);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this);
        optionsView.setLayoutManager(layoutManager);
        optionsAdapter = new GameOptionsAdapter(this);
        optionsView.setAdapter(optionsAdapter);

        String json = AppHelper.readAssetFile(this,"templateone.json");

        Gson gson = new Gson();
        BotDetails botDetails = gson.fromJson(json, new TypeToken<BotDetails>(){}.getType() );

        for(Element element : botDetails.getData().getDetails().getElements()){
            elementIds.add(element.getId());
            elementsById.put(element.getId(),element);
        }

        // Assumes the asset has at least one element. An empty list would throw here.
        currentId = elementIds.get(0);
        showCurrentQuestion();
    }

    /**
     * Acts only when the adapter has a selection, and uses just the first selected id.
     */
    public void submitBtnAction(View v){
        if(optionsAdapter.selectedIds.size() > 0){
            Element element = elementsById.get(currentId);
            // Returns null when no option id matches, and moveToNext then behaves like a skip.
            Option selectedOption = findOption(element,optionsAdapter.selectedIds.get(0));
            moveToNext(element,selectedOption);
        }
    }

    public void skipBtnAction(View v){
        Element element = elementsById.get(currentId);
        moveToNext(element,null);
    }

    /**
     * Example: the current element is at index 2. An option with child 5 jumps to elementIds[5].
     * Child -1, or no option, searches from index 3 for the next element whose root parent is -1.
     */
    public void moveToNext(Element element, Option selectedOption){
        String nextElemntId = null;
        int currentIndex = elementIds.indexOf(element.getId());
        if(selectedOption != null){
            int childIndex = selectedOption.getChild();
            if(childIndex == -1){
                nextElemntId = findRootElementId(currentIndex+1);
            }else{
                nextElemntId = elementIds.get(childIndex);
            }
        }else{
            nextElemntId = findRootElementId(currentIndex+1);
        }
        // stay on the current question when there is no further one
        if(nextElemntId != null){
            currentId = nextElemntId;
            showCurrentQuestion();
        }
    }

    /**
     * currentId is set before the adapter reloads, so the options shown belong to the new element.
     */
    void showCurrentQuestion(){
        Element element = elementsById.get(currentId);
        questionView.setText(element.getQuestion());
        optionsAdapter.reload();
    }

    /**
     * Linear scan from index to the end of the list. It returns null when nothing remains, for
     * example when index equals the list size.
     */
    String findRootElementId(int index){
        String elemntId = null;
        for(int i=index; i<elementIds.size(); i++){
            Element element = elementsById.get(elementIds.get(i));
            if(element.getRootParent() == -1){
                elemntId=elementIds.get(i);
                break;
            }
        }
        return elemntId;
    }

    /**
     * Ids are compared ignoring case, and the first match wins. A null element yields null.
     */
    Option findOption(Element element, String selectedId){
        Option option = null;
        if(element != null){
            for(Option opt : element.getOptions()){
                if(opt.getId().equalsIgnoreCase(selectedId)){
                    option = opt;
                    break;
                }
            }
        }
        return option;
    }
}
