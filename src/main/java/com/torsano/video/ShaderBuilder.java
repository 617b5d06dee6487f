/*
 * Generates GLSL ES vertex and fragment sources whose features are switched by a block of #define
 * lines built from the arguments, and wraps them in an unlinked ShaderProgram. The vertex stage
 * transforms positions by projection-view, world and either a bone-weighted or a single model
 * matrix, then passes texture coordinates and a tangent-space basis on. The fragment stage takes
 * the base colour from a diffuse texture or a uniform colour, sums directional, point and spot
 * light terms, and can blend in an equirectangular environment reflection. Compiling and linking
 * happen later, when the returned program is first used.
 */
package com.torsano.video;

/**
 * Builds the vertex and fragment shader sources for a model.
 * The features of each shader are selected through preprocessor defines
 * prepended to the sources.
 */
public class ShaderBuilder {

	/**
	 * Create the shader program for the model.
	 *
	 * @param hasColorAttr the model has texture coordinates, enables texture mapping.
	 * @param blendSrcFunc blend source function.
	 * @param hasDiffuseTexture the model has a diffuse map texture.
	 * @param hasNormalTexture the model has a normal map texture.
	 * @param hasSpecularTexture the model has a specular map texture.
	 * @param hasEnvironmentTexture the model has an environment map texture.
	 * @param hasBones the model has bones.
	 * @return the shader program built from the generated sources
	 */
	public static ShaderProgram createProgramSources(boolean hasColorAttr, int blendSrcFunc, boolean hasDiffuseTexture, boolean hasNormalTexture, boolean hasSpecularTexture, boolean hasEnvironmentTexture, boolean hasBones, int noDirectionalLight, int nopointLight, int noSpotLight)
	{
		// Built once and inserted after the precision line of both sources, so the two stages see
		// identical defines; the varyings TexCoord, FragPos and TBN are declared under the same
		// conditions in each stage, which keeps them matched for linking.
		StringBuilder programDefinition = new StringBuilder();

		// Always emitted, because the fragment stage tests it with #if in whichever diffuse branch
		// is active. With a diffuse texture and value 0x0302 (GL_SRC_ALPHA per the shader's own
		// note), the sampled rgb is divided by alpha; without one and value 1 (GL_ONE), the
		// uniform colour's rgb is multiplied by alpha. Example: blendSrcFunc 1 and
		// uniMaterialColor (1.0, 0.5, 0.0, 0.5) gives rgb (0.5, 0.25, 0.0). Any other value leaves
		// the colour as read.
		programDefinition.append("#define SRC_BLEND_MODE " + blendSrcFunc + "\n");

		// Passing Lighting Info to Shader
		if (noDirectionalLight > 0 || nopointLight > 0 || noSpotLight > 0)
		{
			// USE_LIGHT is emitted when any count is positive. With all three at zero the lighting
			// block is dropped, and the fragment colour is the diffuse rgb with alpha diffuse.a
			// times uniOpacity, before any environment mix. Lighting also brings in normals,
			// tangents, bitangents and uniProjViewNormalTrans on the vertex side, and uniShininess
			// and uniViewPosition on the fragment side.
			programDefinition.append("#define USE_LIGHT\n");
			// Each count becomes an array size and a loop bound in the fragment stage, and a zero
			// count removes both the uniform array and its loop. Example: counts 2, 0 and 1
			// declare uniDirLights[2] and uniSpotLights[1] with no point array, and add three
			// light terms per fragment. Each term scales the shade by light.intensity and
			// light.color. lightSwitch x, y and z above 0.5 enable the ambient part (the full
			// diffuse colour), the Lambert diffuse part and the Blinn-Phong specular part.
			programDefinition.append("#define DIRECTIONAL_LIGHT_COUNT " + noDirectionalLight + "\n");
			// Point and spot terms are divided by attenuation.x + attenuation.y * d +
			// attenuation.z * d * d, where d is the distance from light.position to FragPos, which
			// the vertex stage sets to gl_Position.xyz. For example, attenuation (1, 0, 0.25) at d
			// = 2 gives 1 / (1 + 0 + 1) = 0.5.
			programDefinition.append("#define POINT_LIGHT_COUNT " + nopointLight + "\n");
			// Spot terms are further scaled by clamp((theta - outerCone) / (innerCone -
			// outerCone), 0, 1), where theta is the dot product of the direction to the light and
			// the reversed spot direction, so the cones act as cosines. Example: innerCone 0.9,
			// outerCone 0.8 and theta 0.85 give 0.5, and any theta of 0.9 or above gives 1.
			programDefinition.append("#define SPOT_LIGHT_COUNT " + noSpotLight + "\n");
		}

		// Passing Model Material Info to Shader.
		if (hasColorAttr)
		{
			// Adds attrTexCoord and the TexCoord varying; the vertex stage flips v, so (0.3, 0.25)
			// arrives as (0.3, 0.75). Each texture other than the environment map is sampled only
			// when this define is also present, so a diffuse, normal or specular flag without
			// hasColorAttr does not change the shader.
			programDefinition.append("#define USE_TEXTURE_MAP\n");
		}

		if (hasDiffuseTexture)
		{
			// With texture mapping, texture_diffuse0 replaces uniMaterialColor as the diffuse
			// colour; otherwise the uniform is declared and read instead, so which one a caller
			// must set depends on both flags.
			programDefinition.append("#define USE_DIFFUSE_MAP\n");
		}

		if (hasNormalTexture)
		{
			// Replaces the default normal, which is the third column of TBN, with TBN times the
			// sampled rgb remapped from [0, 1] to [-1, 1]. A texel of (0.5, 0.5, 1.0) maps to (0,
			// 0, 1) and so gives the same normal as no map. The normal is computed only when
			// lighting or the environment map is active.
			programDefinition.append("#define USE_NORMAL_MAP\n");
		}

		if (hasSpecularTexture)
		{
			// Read only inside the lighting block. With texture mapping, the sampled
			// texture_specular0 becomes the specular colour; otherwise specular is (1, 1, 1, 0),
			// so highlights take the light colour. Without any light this define changes nothing.
			programDefinition.append("#define USE_SPECULAR_MAP\n");
		}

		if (hasEnvironmentTexture)
		{
			// Adds uniReflectivity and texture_environment, and enables the normal and
			// tangent-basis path even without lights. The view direction is reflected about the
			// normal and mapped to u = atan(x, z) / (2 pi) + 0.5 and v = acos(y) / pi; a reflected
			// direction of (0, 0, 1) samples (0.5, 0.5). The final colour is mix(materialColor,
			// reflectedColor, uniReflectivity), so 0 keeps the material colour and 1 shows only
			// the reflection.
			programDefinition.append("#define USE_ENV_MAP\n");
		}

		// Passing Model Bone Info to Shader
		if (hasBones)
		{
			// Swaps uniModelTrans for uniBoneTrans[50] plus four bone ids and weights per vertex.
			// The model matrix is the weighted sum of the four referenced bone matrices, with the
			// ids converted from floats by ivec4. Example: ids (3, 7, 0, 0) with weights (0.75,
			// 0.25, 0, 0) give 0.75 * bone 3 + 0.25 * bone 7. The same matrix also transforms the
			// tangent basis.
			programDefinition.append("#define USE_BONE\n");
		}

		// [Vertex Shader]
		String Vertex_Shader =

                // Version 1.0
				"precision mediump float;\n" +
                programDefinition.toString() +

                // Uniform Matrix
				"uniform mat4 uniProjViewTrans;\n" +
				"uniform mat4 uniWorldTrans;\n" +

				// Vertex Attributes (not applicable to all type of models)
				"attribute vec3 attrPosition;\n" +
				"\n#ifdef USE_TEXTURE_MAP\n" +
				"    attribute vec2 attrTexCoord;\n" +
				"    varying vec2 TexCoord;\n" +
				"#endif\n" +

				"\n#if defined(USE_LIGHT) || defined(USE_ENV_MAP)\n" +
                "    attribute vec3 attrNormal;\n"  +
                "    attribute vec3 attrTangent;\n" +
				"    attribute vec3 attrBiTangent;\n" +
				"\n" +
                "    uniform mat4 uniProjViewNormalTrans;\n" +
				"\n" +
                "    varying vec3 FragPos;\n"  +
				"    varying mat3 TBN;\n" +
                "#endif\n" +

				"\n#ifdef USE_BONE\n" +
				"    const int MAX_BONES = 50;\n" +
				"    const int MAX_BONE_PER_VERTEX = 4;\n" +
				"\n" +
				"    attribute vec4 attrBoneIds;\n" +
				"    attribute vec4 attrBoneWeights;\n" +
				"\n" +
				"    uniform mat4 uniBoneTrans[MAX_BONES];\n" +
				"#else\n" +
				"    uniform mat4 uniModelTrans;\n" +
				"#endif\n" +

				"\n" +
				"void main() {\n" +

                // Bone Transformation
				"\n    #ifdef USE_BONE\n" +
				"        mat4 modelTrans = mat4(0.0);\n" +
				"        ivec4 boneIds = ivec4(attrBoneIds);\n" +
				"        for (int i = 0; i < MAX_BONE_PER_VERTEX; i++) {\n" +
				"            modelTrans += uniBoneTrans[boneIds[i]] * attrBoneWeights[i];\n" +
				"        }\n" +
				"    #else\n" +
				"        mat4 modelTrans = uniModelTrans;\n" +
				"    #endif\n" +

				// Texture Mapping
				"\n    #ifdef USE_TEXTURE_MAP\n"  +

				// Flip Y Texture Coordinate for OpenGL Coordinate System
				"        TexCoord = vec2(attrTexCoord.x, 1.0 - attrTexCoord.y);\n" +
				"    #endif\n" +

				// Apply changes
				"\n    gl_Position = uniProjViewTrans * uniWorldTrans * modelTrans * vec4(attrPosition, 1.0);\n" +

				"\n" +
				"    #if defined(USE_LIGHT) || defined(USE_ENV_MAP)\n" +
				"        FragPos = gl_Position.xyz;\n" +

				"\n" +
				"        // Normal Transformation / Inverse Transpose Matrix\n" +
				"        // 1. Reference - http://web.archive.org/web/20120228095346/http://www.arcsynthesis.org/gltut/Illumination/Tut09%20Normal%20Transformation.html\n" +
				"        //   - There is non-uniform scaling in uniProjViewTrans, which distorts normal vector direction\n" +
				"        // 2. Computation\n" +
				"        //   - mat4 normalMatrix = transpose(inverse(uniProjViewTrans));\n" +
				"        //   - mat3 globalMatrix = mat3(normalMat * uniWorldTrans * modelTrans);\n" +
				"        // 3. Compute in CPU (only once!) to save GPU computation for every vertex\n" +
				"        mat4 projViewNormalTrans = uniProjViewNormalTrans;\n" +

				"\n" +
				"        // Assume that there is no non-uniform scaling in uniWorldTrans and modelTrans\n" +
				"        mat3 globalMatrix = mat3(projViewNormalTrans * uniWorldTrans * modelTrans);\n" +
				"        vec3 T = normalize(globalMatrix * attrTangent);\n" +
				"        vec3 B = normalize(globalMatrix * attrBiTangent);\n" +
				"        vec3 N = normalize(globalMatrix * attrNormal);\n" +
				"        TBN = mat3(T, B, N);\n" +

                "    #endif\n" +
				"}\n";

		// [Fragment Shader]
		String Fragment_Shader =

				// Version 1.0
                "precision mediump float;\n" +
                programDefinition.toString() +

                "#define PI 3.141592653589793238462643383279\n" +

				// OpenGL shading language below v1.20.8 does not support transpose
				"\n// https://www.opengl.org/registry/\n" +
				"// - OpenGL shading language below v1.20.8 does not support transpose\n" +
				"mat3 transpose(in mat3 inMatrix) {\n" +
				"    vec3 i0 = inMatrix[0];\n" +
				"    vec3 i1 = inMatrix[1];\n" +
				"    vec3 i2 = inMatrix[2];\n" +

				"\n" +
				"    mat3 outMatrix = mat3(\n" +
				"        vec3(i0.x, i1.x, i2.x),\n" +
				"        vec3(i0.y, i1.y, i2.y),\n" +
				"        vec3(i0.z, i1.z, i2.z)\n" +
				"    );\n" +
				"    return outMatrix;\n" +
				"}\n" +

				"\n" +
				"vec2 EquirectangularUvMap(in vec3 viewDir, in vec3 normal) {\n" +
				"    // Equirectangle map\n" +
				"    // - x-axis 0 ~ 360 degree represents longitude\n" +
				"    // - y-axis 0 ~ 180 degree represents latitude\n" +
				"    vec3 refDir = normalize(reflect(-viewDir, normal));\n" +

				"\n" +
				"    // Convert (normalized) dir to spherical coordinates.\n" +
				"    vec2 longlat = vec2(atan(refDir.x,refDir.z), acos(refDir.y));\n" +

				"\n" +
				"    // Normalize to range [0, 1]\n" +
				"    // - atan returns values of range [-pi, pi]\n" +
				"    // - acos returns values of range [0, pi]\n" +
				"    return longlat/vec2(2.0*PI,PI) + vec2(0.5,0.0);\n" +
				"}\n" +

				// Lighting Struct - Material Properties
				"struct Material {\n" +
				"    vec4 diffuse;\n" +
				"    vec4 specular;\n" +
				"    float shininess;\n" +
				"    float reflectivity;\n" +
				"    float opacity;\n" +
				"};\n" +

				// Lighting Structs
				"\n#ifdef USE_LIGHT\n" +

				"\n/*\n" +
				" * attenuation -> constant, linear, quadratic\n" +
				" * lightSwitch -> useAmbient, useDiffuse, useSpecular\n" +
				"*/\n" +
				"\n" +
				"struct PointLight {\n" +
				"    vec3 position;\n" +
				"    vec3 attenuation;\n" +
				"    vec3 color;\n" +
				"    vec3 lightSwitch;\n" +
				"    float intensity;\n" +
				"};\n" +

				"\n" +
				"struct DirLight {\n" +
				"    vec3 direction;\n" +
				"    vec3 color;\n" +
				"    vec3 lightSwitch;\n" +
				"    float intensity;\n" +
				"};\n" +

				// Lighting Struct - Spot Light
				"\n" +
				"struct SpotLight {\n" +
				"    vec3 position;\n" +
				"    vec3 direction;\n" +
				"    vec3 color;\n" +
				"    vec3 attenuation;\n" +
				"    vec3 lightSwitch;\n" +

				"\n" +
				"    float innerCone;\n" +
				"    float outerCone;\n" +
				"    float intensity;\n" +
				"};\n" +

				// Function to calculate Light Shading
				"\n" +
				"vec3 CalcDirLight(in DirLight light, in vec3 normalVec, in vec3 viewDir, in Material material)\n" +
				"{\n" +
				"    vec3 lightDir = normalize(-light.direction);\n" +
				"    vec3 shade = vec3(0.0);\n" +

				"\n" +
				"    if (light.lightSwitch.x > 0.5) {\n" +
				"        shade += material.diffuse.rgb;\n" +
				"    }\n" +

				"\n" +
				"    if (light.lightSwitch.y > 0.5) {\n" +
				"        // Diffuse shading\n" +
				"        float diff = max(dot(normalVec, lightDir), 0.0);\n" +
                "        shade += diff * material.diffuse.rgb;\n" +
				"    }\n" +

				"\n" +
				"    if (light.lightSwitch.z > 0.5) {\n" +
				"        // Specular shading\n" +
				"        // Phong\n" +
				"        //    vec3 reflectDir = reflect(-lightDir, normalVec);\n" +
				"        //    float spec = pow(max(dot(viewDir, reflectDir), 0.0), material.shininess);\n" +
				"        // Blinn-Phong\n" +
				"        vec3 halfwayDir = normalize(lightDir + viewDir);\n" +
                "        float spec = pow(max(dot(normalVec, halfwayDir), 0.0), material.shininess);\n" +
				"        shade += spec * material.specular.rgb;\n" +
				"    }\n" +

				"\n" +
				"    return light.intensity * light.color * shade;\n" +
				"}\n" +

                // Function to calculate Point Light Shading
				"\n" +
				"vec3 CalcPointLight(in PointLight light, in vec3 fragPos, in vec3 normalVec, vec3 viewDir, in Material material)\n" +
				"{\n" +
				"    vec3 lightDir = normalize(light.position - fragPos);\n" +
				"    vec3 shade = vec3(0.0);\n" +

				"\n" +
				"    if (light.lightSwitch.x > 0.5) {\n" +
				"        shade += material.diffuse.rgb;\n" +
				"    }\n" +

				"\n" +
				"    if (light.lightSwitch.y > 0.5) {\n" +
				"        // Diffuse shading\n" +
				"        float diff = max(dot(normalVec, lightDir), 0.0);\n" +
                "        shade += diff * material.diffuse.rgb;\n" +
				"    }\n" +

				"\n" +
				"    if (light.lightSwitch.z > 0.5) {\n" +
				"        // Specular shading\n" +
				"        // Phong\n" +
				"        //    vec3 reflectDir = reflect(-lightDir, normalVec);\n" +
				"        //    float spec = pow(max(dot(viewDir, reflectDir), 0.0), material.shininess);\n" +

				"\n" +
				"        // Blinn-Phong\n" +
				"        vec3 halfwayDir = normalize(lightDir + viewDir);\n" +
                "        float spec = pow(max(dot(normalVec, halfwayDir), 0.0), material.shininess);\n" +
				"        shade += spec * material.specular.rgb;\n" +
				"    }\n" +

				"    // Attenuation\n" +
				"    float distance = length(light.position - fragPos);\n" +
				"    float attenuation = 1.0 / (light.attenuation.x + light.attenuation.y * distance + light.attenuation.z * (distance * distance));\n" +

				"\n" +
				"    return light.intensity * light.color * shade * attenuation;\n" +
				"}\n" +

				"\n" +
				"vec3 CalcSpotLight(in SpotLight light, in vec3 fragPos, in vec3 normalVec, in vec3 viewDir, in Material material)\n" +
				"{\n" +
				"    vec3 lightDir = normalize(light.position - fragPos);\n" +
				"    vec3 shade = vec3(0.0);\n" +

				"\n" +
				"    if (light.lightSwitch.x > 0.5) {\n" +
				"        shade += material.diffuse.rgb;\n" +
				"    }\n" +

				"\n" +
				"    if (light.lightSwitch.y > 0.5) {\n" +
				"        // Diffuse shading\n" +
				"        float diff = max(dot(normalVec, lightDir), 0.0);\n" +
                "        shade += diff * material.diffuse.rgb;\n" +
				"    }\n" +

				"\n" +
				"    if (light.lightSwitch.z > 0.5) {\n" +
				"        // Specular shading\n" +
				"        // Phong\n" +
				"        // vec3 reflectDir = reflect(-lightDir, normalVec);\n" +
				"        // float spec = pow(max(dot(viewDir, reflectDir), 0.0), material.shininess);\n" +

				"\n" +
				"        // Blinn-Phong\n" +
				"        vec3 halfwayDir = normalize(lightDir + viewDir);\n" +
				"        float spec = pow(max(dot(normalVec, halfwayDir), 0.0), material.shininess);\n" +
				"        shade += spec * material.specular.rgb;\n" +
				"    }\n" +

				"\n" +
				"    // Attenuation\n" +
				"    float distance = length(light.position - fragPos);\n" +
				"    float attenuation = 1.0 / (light.attenuation.x + light.attenuation.y * distance + light.attenuation.z * (distance * distance));\n" +

				"\n" +
				"    // Spotlight intensity\n" +
				"    float theta = dot(lightDir, normalize(-light.direction));\n" +
				"    float epsilon = light.innerCone - light.outerCone;\n" +
				"    float intensity = clamp((theta - light.outerCone) / epsilon, 0.0, 1.0);\n" +

				"\n" +
				"    return light.intensity * light.color * shade * intensity * attenuation;\n" +
				"}\n" +
				"\n#endif\n" +

				// Fragment variables
				"uniform float uniOpacity;\n" +

				"\n" +
				"#ifdef USE_TEXTURE_MAP\n" +
				"    varying vec2 TexCoord;\n" +
				"#endif\n" +

				"\n" +
				"#if defined(USE_TEXTURE_MAP) && defined(USE_DIFFUSE_MAP)\n" +
				"    uniform sampler2D texture_diffuse0;\n" +
				"#else\n" +
				"    uniform vec4 uniMaterialColor;\n" +
				"#endif\n" +

				"\n" +
                "#ifdef USE_LIGHT\n" +

				"\n" +
                "    #if DIRECTIONAL_LIGHT_COUNT > 0\n" +
				"        uniform DirLight uniDirLights[DIRECTIONAL_LIGHT_COUNT];\n" +
				"    #endif\n" +

				"\n" +
				"    #if POINT_LIGHT_COUNT > 0\n" +
				"        uniform PointLight uniPointLights[POINT_LIGHT_COUNT];\n" +
				"    #endif\n" +

				"\n" +
				"    #if SPOT_LIGHT_COUNT > 0\n" +
				"        uniform SpotLight uniSpotLights[SPOT_LIGHT_COUNT];\n" +
				"    #endif\n" +

				"\n" +
                "    uniform float uniShininess;\n" +

				"\n" +
				"    #if defined(USE_TEXTURE_MAP) && defined(USE_SPECULAR_MAP)\n" +
				"        uniform sampler2D texture_specular0;\n" +
				"    #endif\n" +

				"\n" +
				"#endif\n" +

				"\n" +
				"#ifdef USE_ENV_MAP\n" +
				"    uniform float uniReflectivity;\n" +
				"    uniform sampler2D texture_environment;\n" +
				"#endif\n" +

				"\n" +
				"#if defined(USE_LIGHT) || defined(USE_ENV_MAP)\n" +
                "    varying vec3 FragPos;\n" +
                "    uniform vec3 uniViewPosition;\n" +
                "    varying mat3 TBN;\n" +

				"\n" +
				"    #if defined(USE_TEXTURE_MAP) && defined(USE_NORMAL_MAP)\n" +
				"        uniform sampler2D texture_normal0;\n" +
				"    #endif\n" +

				"#endif\n" +

				// Main Entry Point
				"\n" +
				"void main() {\n" +

				"\n" +
				"    vec4 materialColor;\n" +
				"    Material material;\n" +
				"    material.opacity = uniOpacity;\n" +

				"\n" +
				"    #if defined(USE_TEXTURE_MAP) && defined(USE_DIFFUSE_MAP)\n" +
				"        material.diffuse = texture2D(texture_diffuse0, TexCoord);\n" +

				"\n" +
				"        #if SRC_BLEND_MODE == 0x0302 // GL_SRC_ALPHA\n" +
				"            // Blend function glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)\n" +
				"            // PNG pre-multiplied RGB with Alpha values\n" +
				"            // Reverse the multiplication\n" +
				"            material.diffuse.rgb /= material.diffuse.a;\n" +
				"        #endif\n" +
				"    #else\n" +
				"        material.diffuse = uniMaterialColor;\n" +

				"\n" +
				"        #if SRC_BLEND_MODE == 1 // GL_ONE\n" +
				"            // Blend function glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)\n" +
				"            // For consistency, pre-multiply RGB with alpha (follows PNG)\n" +
				"            material.diffuse.rgb *= material.diffuse.a;\n" +
				"        #endif\n" +
				"    #endif\n" +

				"\n" +
				"    #if defined(USE_LIGHT) || defined(USE_ENV_MAP)\n" +
                "        vec3 viewDirection = normalize(uniViewPosition - FragPos);\n" +

				"\n" +
				"        #if defined(USE_TEXTURE_MAP) && defined(USE_NORMAL_MAP)\n" +
				"            // Obtain normal from normal map in range [0,1] and transform to [-1, 1] range\n" +
				"            vec3 normal = normalize(TBN * (texture2D(texture_normal0, TexCoord).rgb * 2.0 - 1.0));\n" +
				"        #else\n" +
				"            // Z = 1.0, always point out of surface\n" +
				"            vec3 normal = normalize(TBN * vec3(0.0, 0.0, 1.0));\n" +
				"        #endif\n" +
				"    #endif\n" +

				"\n" +
				"    #ifdef USE_LIGHT\n" +
				"        #if defined(USE_TEXTURE_MAP) && defined(USE_SPECULAR_MAP)\n" +
				"            material.specular = texture2D(texture_specular0, TexCoord);\n" +
				"        #else\n" +
				"            material.specular = vec4(1.0, 1.0, 1.0, 0.0);\n" +
				"        #endif\n" +

				"\n" +
                "        material.shininess = uniShininess;\n" +

				"\n" +
				"        vec3 linearColor = vec3(0.0);\n" +

				"\n" +
				"        #if DIRECTIONAL_LIGHT_COUNT > 0\n" +
				"            for(int i = 0; i < DIRECTIONAL_LIGHT_COUNT; i++) {\n" +
				"                linearColor += CalcDirLight(uniDirLights[i], normal, viewDirection, material);\n" +
				"            }\n" +
				"        #endif\n" +

				"\n" +
				"        #if POINT_LIGHT_COUNT > 0\n" +
				"            for(int i = 0; i < POINT_LIGHT_COUNT; i++) {\n" +
				"                linearColor += CalcPointLight(uniPointLights[i], FragPos, normal, viewDirection, material);\n" +
				"            }\n" +
				"        #endif\n" +

				"\n" +
				"        #if SPOT_LIGHT_COUNT > 0\n" +
				"            for(int i = 0; i < SPOT_LIGHT_COUNT; i++) {\n" +
				"                linearColor += CalcSpotLight(uniSpotLights[i], FragPos, normal, viewDirection, material);\n" +
				"            }\n" +
				"        #endif\n" +

				"\n" +
                "        // Gamma correction\n" +
                "        // vec3 gamma = vec3(1.0/2.2);\n" +
				"        // materialColor = vec4(pow(linearColor, gamma), material.diffuse.a);\n" +
				"        materialColor = vec4(linearColor, material.diffuse.a * material.opacity);\n" +
				"    #else\n" +
				"        materialColor = vec4(material.diffuse.rgb, material.diffuse.a * material.opacity);\n" +
				"    #endif\n" +

				"\n    #ifdef USE_ENV_MAP\n" +
				"        material.reflectivity = uniReflectivity;\n" +

				"\n" +
				"        vec2 environmentUv = EquirectangularUvMap(viewDirection, normal);\n" +
				"        vec4 reflectedColor = texture2D(texture_environment, environmentUv);\n" +
				"        gl_FragColor = mix(materialColor, reflectedColor, material.reflectivity);\n" +
				"    #else\n" +
				"        gl_FragColor = materialColor;\n" +
				"    #endif\n" +
				"}\n";

		// Prepare final shader program
		return new ShaderProgram(Vertex_Shader, Fragment_Shader);

	}
}
